// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.process;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A running process (or what stands for one): its listeners hear its text and its end, from startNotify on (what
 * comes before, e.g. from a task that starts before the console is attached, is held until then).
 */
public abstract class ProcessHandler extends UserDataHolderBase {
    private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> held = new ArrayList<>();
    private final CountDownLatch finished = new CountDownLatch(1);
    private volatile boolean started;
    private volatile boolean terminating;
    private volatile boolean terminated;
    private volatile Integer exitCode;

    protected abstract void destroyProcessImpl();

    protected abstract void detachProcessImpl();

    public abstract boolean detachIsDefault();

    public abstract OutputStream getProcessInput();

    public void startNotify() {
        for (ProcessListener l : listeners) l.startNotified(new ProcessEvent(this));
        while (true) {
            List<Runnable> events;
            synchronized (held) {
                if (held.isEmpty()) {
                    started = true;
                    return;
                }
                events = new ArrayList<>(held);
                held.clear();
            }
            events.forEach(Runnable::run);
        }
    }

    private void dispatch(Runnable event) {
        synchronized (held) {
            if (!started) {
                held.add(event);
                return;
            }
        }
        event.run();
    }

    public boolean isStartNotified() {
        return started;
    }

    public void destroyProcess() {
        if (terminated || terminating) return;
        terminating = true;
        for (ProcessListener l : listeners) l.processWillTerminate(new ProcessEvent(this), true);
        destroyProcessImpl();
    }

    public void detachProcess() {
        if (terminated || terminating) return;
        terminating = true;
        for (ProcessListener l : listeners) l.processWillTerminate(new ProcessEvent(this), false);
        detachProcessImpl();
    }

    public boolean isProcessTerminated() {
        return terminated;
    }

    public boolean isSilentlyDestroyOnClose() {
        return false;
    }

    public boolean isProcessTerminating() {
        return terminating && !terminated;
    }

    public Integer getExitCode() {
        return exitCode;
    }

    public void addProcessListener(ProcessListener listener) {
        listeners.add(listener);
    }

    /** Adds the listener until the parent is disposed. */
    public void addProcessListener(ProcessListener listener, Disposable parentDisposable) {
        addProcessListener(listener);
        Disposer.register(parentDisposable, () -> removeProcessListener(listener));
    }

    public void removeProcessListener(ProcessListener listener) {
        listeners.remove(listener);
    }

    public void notifyTextAvailable(String text, Key outputType) {
        ProcessEvent event = new ProcessEvent(this, text);
        dispatch(() -> {
            for (ProcessListener l : listeners) l.onTextAvailable(event, outputType);
        });
    }

    protected void notifyProcessTerminated(int exitCode) {
        if (terminated) return;
        this.exitCode = exitCode;
        terminated = true;
        terminating = false;
        dispatch(() -> {
            for (ProcessListener l : listeners) l.processTerminated(new ProcessEvent(this, exitCode));
        });
        finished.countDown();
    }

    protected void notifyProcessDetached() {
        notifyProcessTerminated(0);
    }

    public boolean waitFor() {
        try {
            finished.await();
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public boolean waitFor(long timeoutInMilliseconds) {
        try {
            return finished.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
