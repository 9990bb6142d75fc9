// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.project;

/** The host has no indexes to build: it is never dumb, and waiting work runs at once. */
public class DumbService {
    private static final DumbService INSTANCE = new DumbService();

    public static DumbService getInstance(Project project) {
        return INSTANCE;
    }

    public static boolean isDumb(Project project) {
        return false;
    }

    public boolean isDumb() {
        return false;
    }

    public void runWhenSmart(Runnable runnable) {
        runnable.run();
    }

    public void withAlternativeResolveEnabled(Runnable runnable) {
        runnable.run();
    }

    public <E extends Throwable> void runWithAlternativeResolveEnabled(com.intellij.util.ThrowableRunnable<E> runnable) throws E {
        runnable.run();
    }
}
