/*
 * Wraps one shared static thread pool behind a singleton execute method for fire-and-forget tasks.
 */
package com.tordenix.intellij.qoder.search.asyn;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class JSThreadFactory {

    private static final String JS_PREFIX ="js";

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger(1);

    /**
     * Starts with one core thread and queues up to 10 tasks. It adds threads, up to the processor
     * count, only once the queue is full, and extra threads exit after 60 idle seconds.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1,
            Runtime.getRuntime().availableProcessors(),
            60,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(10),
            new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    // Names threads js1, js2 and so on, using a counter shared by all pools.
                    return new Thread(r, JS_PREFIX + THREAD_COUNT.getAndIncrement());
                }
            },
            new ThreadPoolExecutor.CallerRunsPolicy());

    public static JSThreadFactory INSTANCE = new JSThreadFactory();

    public void execute(Runnable r){
        EXECUTOR.execute(r);
    }
}
