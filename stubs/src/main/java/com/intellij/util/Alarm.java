// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.SwingUtilities;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Runs requests after a delay, on the Swing thread or a pooled one; cancelAllRequests drops those not yet run. */
public class Alarm implements Disposable {
    public enum ThreadToUse {SWING_THREAD, POOLED_THREAD}

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "Alarm");
        t.setDaemon(true);
        return t;
    });
    private final ThreadToUse thread;
    private final List<ScheduledFuture<?>> requests = new ArrayList<>();
    private volatile boolean disposed;

    public Alarm() {
        this(ThreadToUse.SWING_THREAD);
    }

    public Alarm(ThreadToUse thread) {
        this.thread = thread;
    }

    public Alarm(ThreadToUse thread, Disposable parent) {
        this(thread);
        Disposer.register(parent, this);
    }

    public Alarm(Disposable parent) {
        this(ThreadToUse.SWING_THREAD, parent);
    }

    public void addRequest(Runnable request, long delayMillis) {
        if (disposed) return;
        Runnable run = thread == ThreadToUse.SWING_THREAD ? () -> SwingUtilities.invokeLater(request) : request;
        synchronized (requests) {
            requests.removeIf(ScheduledFuture::isDone);
            requests.add(TIMER.schedule(run, delayMillis, TimeUnit.MILLISECONDS));
        }
    }

    public void addRequest(Runnable request, int delayMillis) {
        addRequest(request, (long) delayMillis);
    }

    public int cancelAllRequests() {
        synchronized (requests) {
            int n = 0;
            for (ScheduledFuture<?> f : requests) if (f.cancel(false)) n++;
            requests.clear();
            return n;
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        cancelAllRequests();
    }
}
