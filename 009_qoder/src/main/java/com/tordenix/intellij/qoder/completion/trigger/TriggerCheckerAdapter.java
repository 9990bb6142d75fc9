/*
 * Strict defaults: a pass never ends the executor's loop, and a failure stops it with false.
 */
package com.tordenix.intellij.qoder.completion.trigger;

public abstract class TriggerCheckerAdapter implements TriggerChecker {
    @Override
    public boolean passAllWhenPassOne() {
        return false;
    }

    @Override
    public boolean ignoreWhenNotPass() {
        return false;
    }
}
