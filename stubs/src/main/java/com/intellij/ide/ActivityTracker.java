// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide;

/** Counts UI activity; the host's toolbars update on their own timer, so a count is all it keeps. */
public final class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    private volatile int count;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void inc() {
        count++;
    }

    public int getCount() {
        return count;
    }
}
