/*
 * Renders source code as HTML by tokenizing it with Prism4j and walking the token tree. Plain text
 * is HTML-escaped, and each syntax token is wrapped in a span whose class is the token type,
 * nested as the tokens nest. convert returns null when Prism4j has no grammar for the language,
 * leaving the caller to render the code another way.
 */
package com.tordenix.intellij.qoder.ui.search.component.markdown;

import io.noties.prism4j.Prism4j.Grammar;
import io.noties.prism4j.Prism4j.Node;
import io.noties.prism4j.Prism4j;
import io.noties.prism4j.Prism4j.Syntax;
import io.noties.prism4j.Prism4j.Text;
import io.noties.prism4j.AbsVisitor;
import io.noties.prism4j.GrammarLocator;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;

public class PrismCode2HtmlConverter implements Code2HtmlConverter {

    // No grammar bundle is generated for this build, so every language takes the caller's fallback.
    final Prism4j prism4j = new Prism4j(new GrammarLocator() {
        @Override
        public Grammar grammar(@NotNull Prism4j prism4j, @NotNull String language) {
            return null;
        }

        @Override
        public @NotNull Set<String> languages() {
            return Collections.emptySet();
        }
    });

    @Override
    public String convert(String code, String language) {
        // No grammar means null, not escaped plain text, so the caller's fallback decides how to
        // render.
        final Grammar grammar = prism4j.grammar(language);
        if (grammar == null) {
            return null;
        }

        final StringBuilder sb = new StringBuilder();

        final List<Node> nodes = prism4j.tokenize(code, grammar);

        final AbsVisitor visitor = new AbsVisitor() {
            @Override
            protected void visitText(@NotNull Text text) {
                // escapeHtml3 escapes markup characters such as < and & so code text cannot be
                // read as tags.
                String data = StringEscapeUtils.escapeHtml3(text.literal());
                sb.append(data);
            }

            @Override
            protected void visitSyntax(@NotNull Syntax syntax) {
                sb.append("<span class=\"").append(syntax.type()).append("\">");
                // Recursing into children inside the span keeps nested tokens nested in the HTML
                // output.
                visit(syntax.children());
                sb.append("</span>");
            }
        };

        visitor.visit(nodes);

        return sb.toString();
    }
}
