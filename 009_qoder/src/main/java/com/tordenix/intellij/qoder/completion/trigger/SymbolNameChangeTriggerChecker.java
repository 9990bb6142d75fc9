/*
 * Decides whether an edit looks like renaming a symbol. It takes the valid element before the
 * caret and rejects comments, literals, non-identifiers, keywords and keyword prefixes. It
 * requires the caret to be on the element's end line, with non-blank text on both sides. It passes
 * when the caret is at or after the element's start, or else when the element's declaration has
 * more than one reference in its use scope.
 */
package com.tordenix.intellij.qoder.completion.trigger;

import com.tordenix.intellij.qoder.util.DocumentUtils;
import com.tordenix.intellij.qoder.util.LanguageUtil;
import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;

import java.util.Collection;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class SymbolNameChangeTriggerChecker extends TriggerCheckerAdapter {
    private static final Logger LOG = Logger.getInstance(SymbolNameChangeTriggerChecker.class);
    private static final Pattern IDENTIFIER_PATTERN = Pattern.compile("[a-zA-Z_][a-zA-Z0-9_]*");

    @Override
    public boolean check(TriggerCheckContext context) {
        if (context.getEditor() == null || context.getCaretElement() == null) {
            return false;
        }
        Editor editor = context.getEditor();
        // Later checks use the element PsiUtils finds before the caret, not the caret element
        // itself.
        PsiElement element = PsiUtils.findPrevValidElement(context.getCaretElement());
        if (element == null) {
            LOG.debug("No valid element found before caret");
            return false;
        }
        if (PsiUtils.isCommentElement(element, context.getEditor()) || PsiUtils.isLiteralElement(context.getEditor(), element)) {
            LOG.debug("Element is a comment or literal: " + element.getText());
            return false;
        }
        String elementText = element.getText();
        // The ASCII pattern must match the whole text, so "count_2" passes while "2count" and
        // "a.b" fail.
        if (!IDENTIFIER_PATTERN.matcher(elementText).matches() || LanguageUtil.isKeyword(elementText) || LanguageUtil.isKeywordPrefix(elementText)) {
            LOG.debug("Element is not a valid identifier: " + elementText);
            return false;
        }
        int elEndLine = editor.offsetToLogicalPosition(element.getTextRange().getEndOffset()).line;
        int offset = editor.getCaretModel().getOffset();
        int currentLine = editor.offsetToLogicalPosition(offset).line;
        if (currentLine != elEndLine) {
            LOG.debug("Element is not on the same line as the caret");
            return false;
        }
        String lineSuffix = DocumentUtils.getLineSuffixByOffset(editor.getDocument(), offset);
        String linePrefix = DocumentUtils.getLinePrefixByOffset(editor.getDocument(), offset);
        // Whitespace-only text before or after the caret, as at either edge of a line's content,
        // fails here.
        if (StringUtils.isBlank(lineSuffix) || StringUtils.isBlank(linePrefix)) {
            LOG.debug("Element invalid lineSuffix or linePrefix");
            return false;
        }
        if (isInRangeOfSymbol(editor, element, offset)) {
            LOG.debug("Symbol name change in the middle or beginning detected");
            return true;
        }

        // Reached only when the caret is before the element start, since every other position
        // returned above.
        if (hasMultipleReferences(element)) {
            LOG.debug("Symbol name change at the end with multiple references detected");
            return true;
        }

        LOG.debug("Invalid symbol rename");
        return false;
    }

    private boolean isInRangeOfSymbol(Editor editor, PsiElement element, int offset) {
        TextRange range = element.getTextRange();
        int elementStart = range.getStartOffset();
        int elementEnd = range.getEndOffset();
        // An identifier is never empty, so end - 1 >= start and this reduces to offset >= start;
        // for an element spanning 10 to 15, carets 10, 14 and 20 pass and 8 fails.
        return (offset >= elementEnd - 1) || (elementStart <= offset && offset <= elementEnd);
    }

    private boolean hasMultipleReferences(PsiElement element) {
        PsiElement declaration = getDeclaration(element);
        if (declaration == null) {
            return false;
        }

        Collection<PsiReference> references =
                ReferencesSearch.search(declaration, declaration.getUseScope()).findAll();
        // more than one reference
        return references.size() > 1;
    }

    /**
     * A reference resolves to its target, and a null result makes hasMultipleReferences return
     * false; any other element is searched as its own declaration.
     */
    private PsiElement getDeclaration(PsiElement element) {
        if (element instanceof PsiReference) {
            return ((PsiReference) element).resolve();
        }
        return element;
    }

    /**
     * Both overrides are true, so in TriggerExecutor a pass ends the check with true and a failure
     * is skipped.
     */
    @Override
    public boolean passAllWhenPassOne() {
        return true;
    }

    @Override
    public boolean ignoreWhenNotPass() {
        return true;
    }
}
