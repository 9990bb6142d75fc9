/*
 * Passes only when PsiUtils.checkCaretAround accepts the text around the caret. moreAroundChars is
 * fixed at construction and passed straight through, so it selects how wide a check is asked for.
 */
package com.tordenix.intellij.qoder.completion.trigger;

import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.openapi.diagnostic.Logger;

/**
 * Cosy光标周围触发Checker
 * <p>
 *
 */
public class CaretAroundTriggerChecker extends TriggerCheckerAdapter {
    private static final Logger LOG = Logger.getInstance(CaretAroundTriggerChecker.class);

    /**
     * 光标前后是否判断更多字符
     */
    private boolean moreAroundChars;

    public CaretAroundTriggerChecker(boolean moreAroundChars) {
        this.moreAroundChars = moreAroundChars;
    }

    @Override
    public boolean check(TriggerCheckContext context) {
        // The caret element is not used below, but the check still fails without it, so it must
        // already be set in the context.
        if (context.getEditor() == null || context.getCaretElement() == null) {
            return false;
        }

        return PsiUtils.checkCaretAround(context.getEditor(), moreAroundChars);
    }
}
