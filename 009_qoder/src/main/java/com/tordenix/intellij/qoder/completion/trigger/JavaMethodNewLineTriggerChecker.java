/*
 * Fails when PsiUtils judges the caret move from the old to the new offset to be a new line inside
 * a Java method; otherwise it passes.
 */
package com.tordenix.intellij.qoder.completion.trigger;

import com.tordenix.intellij.qoder.util.PsiUtils;

/**
 * JavaMethodNewLine触发检查器
 * <p>
 *
 */
public class JavaMethodNewLineTriggerChecker extends TriggerCheckerAdapter {
    @Override
    public boolean check(TriggerCheckContext context) {
        if (context.getEditor() == null || context.getCaretElement() == null) {
            return false;
        }

        // 如果是Java方法内的新行，则不触发
        return !PsiUtils.isJavaMethodNewLine(context.getEditor(),
                context.getCaretElement(),
                context.getNewOffset(),
                context.getOldOffset());
    }
}
