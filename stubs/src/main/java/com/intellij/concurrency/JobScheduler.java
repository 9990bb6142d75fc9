// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.concurrency;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** The application's one scheduler for delayed jobs, on daemon threads. */
public abstract class JobScheduler {
    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(1, r -> {
        Thread t = new Thread(r, "JobScheduler");
        t.setDaemon(true);
        return t;
    });

    public static ScheduledExecutorService getScheduler() {
        return SCHEDULER;
    }
}
