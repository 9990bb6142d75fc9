/*
 * Turns source code into HTML with Prism4j token spans. convert lowercases the language name, maps
 * aliases to a grammar Prism4j knows, tokenizes the code and walks the token tree. The walk writes
 * escaped text and nests one span per syntax token, with the token type as its class. It returns
 * null when no grammar exists for the name.
 */
package com.tordenix.intellij.cosy.ui.search.component.markdown;

import io.noties.prism4j.Grammar;
import io.noties.prism4j.Node;
import io.noties.prism4j.Prism4j;
import io.noties.prism4j.Syntax;
import io.noties.prism4j.Text;
import io.noties.prism4j.Visitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;

public class PrismCode2HtmlConverter implements Code2HtmlConverter {

    final Prism4j prism4j;

    /**
     * Maps aliases to Prism4j grammar names and is looked up after lowercasing; e.g. ZSH becomes
     * zsh, then bash.
     */
    final Map<String, String> languageMapping = new HashMap<>();

    public PrismCode2HtmlConverter() {
        this.prism4j = new Prism4j();
        languageMapping.put("xonsh", "python");
        languageMapping.put("shell", "bash");
        languageMapping.put("sh", "bash");
        languageMapping.put("zsh", "bash");
        languageMapping.put("fish", "bash");
        languageMapping.put("pluto", "lua");
    }

    @Override
    public String convert(String code, String language) {

        String languageName = language.toLowerCase();

        if (languageMapping.containsKey(languageName)) {
            languageName = languageMapping.get(languageName);
        }

        final Grammar grammar = prism4j.grammar(languageName);

        // There is no grammar for this name, so null is returned instead of HTML.
        if (null == grammar) {

            return null;
        }

        StringBuilder sb = new StringBuilder();
        final List<Node> nodes = prism4j.tokenize(code, grammar);
        final Visitor visitor = new Visitor() {
            @Override
            protected void visitText(@NotNull Text text) {
                String data = StringEscapeUtils.escapeHtml3(text.literal());
                sb.append(data);
            }

            @Override
            protected void visitSyntax(@NotNull Syntax syntax) {
                // Spans nest like the token tree, because the children are visited between the
                // opening and closing tags.
                sb.append("<span class=\"").append(syntax.type()).append("\">");
                visit(syntax.children());
                sb.append("</span>");
            }
        };
        visitor.visit(nodes);
        return sb.toString();
    }
}
