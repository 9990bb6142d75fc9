/*
 * Passes the trigger only when an editor and a caret element exist and
 * CompletionUtil.isValidDocumentChange accepts the move from the old to the new offset.
 */
package com.tordenix.intellij.cosy.completion.trigger;

import com.tordenix.intellij.cosy.util.CompletionUtil;

public class ValidChangeTextTriggerChecker extends TriggerCheckerAdapter {

    @Override
    public boolean check(TriggerCheckContext context) {
        if (context.getEditor() == null || context.getCaretElement() == null) {
            return false;
        }

        return CompletionUtil.isValidDocumentChange(context.getEditor(), context.getNewOffset(), context.getOldOffset());
    }
}
