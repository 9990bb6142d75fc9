/*
 * Decides whether completion may trigger based on the characters around the caret. It declines
 * when the context has no editor or caret element, and otherwise passes the caret's movement
 * direction and command name to PsiUtils.checkCaretAround.
 */
package com.tordenix.intellij.cosy.completion.trigger;

import com.tordenix.intellij.cosy.util.PsiUtils;
import com.intellij.openapi.diagnostic.Logger;

public class CaretAroundTriggerChecker extends TriggerCheckerAdapter {

    private final static Logger LOG = Logger.getInstance(CaretAroundTriggerChecker.class);

    /**
     * Set once in the constructor and passed through unchanged to PsiUtils.checkCaretAround on
     * every check.
     */
    private boolean moreAroundChars;

    public CaretAroundTriggerChecker(boolean moreAroundChars) {
        this.moreAroundChars = moreAroundChars;
    }

    @Override
    public boolean check(TriggerCheckContext context) {
        if (context.getEditor() == null || context.getCaretElement() == null) {
            return false;
        }

        // The third argument is true when the caret moved backwards; for example, an old offset of
        // 10 and a new offset of 9 gives true.
        return PsiUtils.checkCaretAround(
                context.getEditor(),
                moreAroundChars,
                context.newOffset < context.oldOffset,
                context.commandName
        );
    }

}
