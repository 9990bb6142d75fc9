package com.tordenix.intellij.util.invoke;

/**
 * A task that can tell whether it can run now.
 */
@FunctionalInterface
public interface DependentRunnable {
    void run();

    default boolean canRun() {
        return true;
    }
}
