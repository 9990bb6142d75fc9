/*
 * Delays tasks on one scheduler thread and cancels the previously scheduled task whenever a new
 * one arrives, so only the last of a burst runs. A lock guards the shared prev future across the
 * two debounce overloads and shutdown.
 */
package com.tordenix.intellij.qoder.search.asyn;

import com.intellij.openapi.diagnostic.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Debouncer {

    /**
     * logger
     */
    private static final Logger log = Logger.getInstance(Debouncer.class);

    /**
     * scheduler
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * pre future
     */
    private Future prev;

    /**
     * future task id
     */
    private String id;

    /**
     * prev lock
     */
    private Lock lock = new ReentrantLock();

    /**
     * cancel(false) drops a task that is still pending but lets a task that has already started
     * finish. The single scheduler thread runs tasks one after another.
     */
    public void debounce(Runnable runnable, long time, TimeUnit timeUnit){
        lock.lock();
        try {
            // cancel prev runable
            if (prev != null && !prev.isDone()) {
                prev.cancel(false);
            }
            prev = scheduler.schedule(runnable, time, timeUnit);
        }finally {
            lock.unlock();
        }
    }

    /**
     * Unlike the Runnable overload, this cancels prev without a done check, which has no effect on
     * a finished future. It returns the new future so callers can wait on the result or cancel it.
     */
    public Future debounce(String id, Callable callable, long time, TimeUnit timeUnit){
        Future future;
        lock.lock();
        try {
            // cancel prev runable
            if (prev != null) {
                prev.cancel(false);
            }
            prev = scheduler.schedule(callable, time, timeUnit);
            this.id = id;
            future = prev;
        }finally {
            lock.unlock();
        }
        return future;
    }

    /**
     * Clears prev after cancelling it; the scheduler stays alive, so debounce can still be called
     * later.
     */
    public void shutdown(){
        lock.lock();
        try {
            if (prev != null) {
                prev.cancel(false);
                prev = null;
            }
        }finally {
            lock.unlock();
        }
    }

}
