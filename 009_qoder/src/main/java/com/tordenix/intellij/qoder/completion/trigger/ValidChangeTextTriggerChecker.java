/*
 * Passes only when CompletionUtil judges the document change between the old and new offsets valid
 * for the caret element; a missing editor or caret element fails.
 */
package com.tordenix.intellij.qoder.completion.trigger;

import com.tordenix.intellij.qoder.util.CompletionUtil;
import com.intellij.openapi.editor.Editor;

public class ValidChangeTextTriggerChecker extends TriggerCheckerAdapter {
    @Override
    public boolean check(TriggerCheckContext context) {
        if (context.getEditor() == null || context.getCaretElement() == null) {
            return false;
        }

        Editor editor = context.getEditor();
        // The argument order is the new offset before the old one.
        return CompletionUtil.isValidDocumentChange(
                editor.getDocument(),
                context.getNewOffset(),
                context.getOldOffset(),
                context.getCaretElement()
        );
    }
}
