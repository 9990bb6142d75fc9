/*
 * Passes when the caret's line has non-whitespace text both before and after the caret, which
 * means the edit is in the middle of a line; otherwise it fails.
 */
package com.tordenix.intellij.qoder.completion.trigger;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;

/**
 * 行中间编辑触发器检查器
 * <p>
 *
 */
public class LineMiddleTriggerChecker extends TriggerCheckerAdapter {
    private static final Logger LOG = Logger.getInstance(LineMiddleTriggerChecker.class);

    @Override
    public boolean check(TriggerCheckContext context) {
        if (context.getEditor() == null || context.getCaretElement() == null) {
            return false;
        }

        Editor editor = context.getEditor();
        int offset = editor.getCaretModel().getOffset();
        Document document = editor.getDocument();
        int lineNumber = document.getLineNumber(offset);
        int lineStartOffset = document.getLineStartOffset(lineNumber);
        // The line end offset excludes the line break, so a trailing newline never counts as text
        // after the caret.
        int lineEndOffset = document.getLineEndOffset(lineNumber);

        // 检查当前行光标前后是否有文本
        boolean hasTextBefore = hasNonWhitespaceText(document, lineStartOffset, offset);
        // Example: "foo(|bar)" has text on both sides and passes; "foo|   " has only spaces after
        // the caret and fails.
        boolean hasTextAfter = hasNonWhitespaceText(document, offset, lineEndOffset);

        // 如果光标前后都有文本，则表示可能在行中间编辑
        if (hasTextBefore && hasTextAfter) {
            LOG.debug("Editing in the middle of a line detected");
            return true;
        }

        return false;
    }

    private boolean hasNonWhitespaceText(Document document, int startOffset, int endOffset) {
        // An empty range, such as a caret at the start or end of the line, counts as having no
        // text.
        if (startOffset >= endOffset) {
            return false;
        }
        String text = document.getText().substring(startOffset, endOffset);
        // Text made only of spaces or tabs trims to length 0 and counts as empty.
        return text.trim().length() > 0;
    }
}
