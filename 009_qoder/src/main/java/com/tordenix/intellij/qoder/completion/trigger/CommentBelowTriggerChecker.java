package com.tordenix.intellij.qoder.completion.trigger;

import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

/**
 * 在注释下方编辑触发检查器
 * <p>
 *
 */
public class CommentBelowTriggerChecker extends TriggerCheckerAdapter {
    private static final Logger LOG = Logger.getInstance(CommentBelowTriggerChecker.class);

    @Override
    public boolean check(TriggerCheckContext context) {
        if (context.getEditor() == null || context.getCaretElement() == null) {
            return false;
        }

        Editor editor = context.getEditor();
        int offset = editor.getCaretModel().getOffset();
        Document document = editor.getDocument();
        int lineNumber = document.getLineNumber(offset);

        if (lineNumber <= 0) {
            return false; // 第一行不可能在注释下方
        }

        int prevLineStart = document.getLineStartOffset(lineNumber - 1);
        int prevLineEnd = document.getLineEndOffset(lineNumber - 1);
        // getLineEndOffset excludes the line break, and trim removes the indent, so "    // load
        // users" becomes "// load users".
        String prevLineText = document.getText().substring(prevLineStart, prevLineEnd).trim();

        // 光标元素没有前一个兄弟元素时不触发
        PsiElement prevElement = context.getCaretElement().getPrevSibling();
        // If the caret element is the first child of its parent, the check fails even when the
        // line above is a comment.
        if (prevElement == null) {
            return false;
        }

        // 定义上一行是否为注释的判断
        boolean isPrevLineComment = prevLineText.startsWith("//") ||
                prevLineText.startsWith("/*") ||
                prevLineText.endsWith("*/") ||
                PsiUtils.isCommentElement(prevElement, editor);

        if (isPrevLineComment) {
            LOG.debug("Editing below comment detected");
            return true;
        }

        return false;
    }

    /**
     * Reports true; the value is fixed and does not depend on the context.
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
