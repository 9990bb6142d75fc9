/*
 * Owns Guava asynchronous event buses that share a TalaEventListener type. The holder class gives
 * one shared instance. A map gives one instance per project, keyed by the project's location hash.
 * Each instance has its own single-thread executor and its own registered listener. A per-project
 * instance is rebuilt when the project last recorded under that hash has been disposed.
 */
package com.alibaba.tala.codeup.util.guard;

import com.alibaba.tala.codeup.util.guard.event.BaseEvent;
import com.alibaba.tala.codeup.util.guard.event.TalaEventListener;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TalaEventBusService {
    /**
     * Keyed by Project.getLocationHash(), so projects with the same hash share one service.
     */
    private static final Map<String, TalaEventBusService> instances =
            new ConcurrentHashMap<String, TalaEventBusService>();

    /**
     * Holds the Project last registered for each hash, only so its disposal can be checked on the
     * next lookup.
     */
    private static Map<String, Project> projectMap = new ConcurrentHashMap<String, Project>();

    private final EventBus eventBus;
    private final TalaEventListener eventListener;

    /**
     * The listener is registered in the constructor, so every instance can deliver events as soon
     * as it exists.
     */
    private TalaEventBusService() {
        eventBus = new AsyncEventBus(
                "Tala Async EventBus",
                getExecutor());
        eventListener = new TalaEventListener(null);
        eventBus.register(eventListener);
    }

    public void post(BaseEvent... talaEvents) {
        // Null entries are skipped, and an empty argument list posts nothing.
        for (BaseEvent talaEvent : talaEvents) {
            if (talaEvent != null) {
                eventBus.post(talaEvent);
            }
        }
    }

    protected ThreadPoolExecutor getExecutor() {
        // The pool has one thread and a queue of 100. Once 100 tasks wait, CallerRunsPolicy runs
        // the next one on the posting thread instead of dropping it, so post can block while a
        // handler runs.
        return new ThreadPoolExecutor(1, 1,
                60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(100),
                new TalaThreadFactory(this.getClass().getSimpleName() + "_WORKER"),
                new ThreadPoolExecutor.CallerRunsPolicy()
        );
    }

    public static TalaEventBusService getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The first call for a hash creates and stores an instance, and later calls return it. If the
     * project recorded for that hash reports disposed, a new instance replaces the old one.
     * Creation is checked again under the class lock so that concurrent first calls build one
     * instance.
     */
    public static TalaEventBusService getInstance(Project project) {
        String locationHash = project.getLocationHash();
        boolean isProjectDisposed = projectMap.containsKey(locationHash) && projectMap.get(locationHash).isDisposed();
        if (instances.get(project.getLocationHash()) == null || isProjectDisposed) {
            synchronized (TalaEventBusService.class) {
                if (instances.get(project.getLocationHash()) == null || isProjectDisposed) {
                    TalaEventBusService instance = new TalaEventBusService();
                    instances.put(project.getLocationHash(), instance);
                    projectMap.put(locationHash, project);
                }
            }
        }
        return instances.get(project.getLocationHash());
    }

    /**
     * The nested class is initialized on first access, so the JVM creates the shared instance
     * once, lazily.
     */
    public static class SingletonHolder {
        private static final TalaEventBusService instance = new TalaEventBusService();
    }
}
