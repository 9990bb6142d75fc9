package com.tordenix.intellij.qoder.util;

import com.intellij.openapi.application.ApplicationManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The assistant's background threads: a pool for requests to the language server and a single
 * thread for indexing work, so file events are handled in order.
 */
public final class ThreadUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(daemon("qoder-worker"));

    private static final ExecutorService INDEX_EXECUTOR = Executors.newSingleThreadExecutor(daemon("qoder-index"));

    private ThreadUtil() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void executeIndex(Runnable runnable) {
        INDEX_EXECUTOR.execute(runnable);
    }

    /**
     * Runs on the UI thread, later.
     */
    public static void invokeLater(Runnable runnable) {
        ApplicationManager.getApplication().invokeLater(runnable);
    }

    /**
     * Sleeps, keeping the thread's interrupt flag set if it is interrupted.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
