package com.tordenix.intellij.qoder.completion.trigger;

public interface TriggerChecker {
    /**
     * check if the trigger should be triggered
     */
    boolean check(TriggerCheckContext context);

    /**
     * if return true, the whole check passes as soon as this checker passes
     */
    boolean passAllWhenPassOne();

    /**
     * if return true, ignore this checker when result is false
     */
    boolean ignoreWhenNotPass();
}
