package com.tordenix.intellij.util.invoke;

import java.util.Arrays;
import java.util.List;

/**
 * Tasks in order of preference: the first one that can run is run.
 */
public class DependentRunnableList {
    private final List<DependentRunnable> runnables;

    public DependentRunnableList(DependentRunnable... runnables) {
        this.runnables = Arrays.asList(runnables);
    }

    /** Runs the first task that can run; false when none could. */
    public boolean runFirstCanRun() {
        for (DependentRunnable runnable : runnables) {
            if (runnable.canRun()) {
                runnable.run();
                return true;
            }
        }
        return false;
    }
}
