package com.tordenix.intellij.task;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.util.PluginUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base task that holds listeners and the cancel flag and records deploy statistics events.
 */
public abstract class AbstractTask implements ITask, ITaskListener {
    protected boolean canBeCancelled;
    protected List<ITaskListener> observers = new ArrayList<>();

    protected void addListener(ITaskListener listener) {
        observers.add(listener);
    }

    protected void removeListener(ITaskListener listener) {
        observers.remove(listener);
    }

    /**
     * Listeners are called in the order they were added. Adding or removing a listener from inside
     * onComplete during this loop makes ArrayList iteration throw ConcurrentModificationException.
     */
    protected void notifyListeners(TaskEvent event) {
        for (ITaskListener listener : observers) {
            listener.onComplete(event);
        }
    }

    /**
     * Reports the canBeCancelled field, which is false until a subclass sets it.
     */
    @Override
    public boolean isCancellable() {
        return canBeCancelled;
    }

    @Override
    public void onCancel() {
        // do nothing
    }

    /**
     * Always records under EventTypeEnum.DEPLOY; statDeployEnd takes the event as a parameter.
     */
    @Deprecated
    protected void stat(boolean success, String msg) {
        statDeployEnd(success, msg, new REvent(EventTypeEnum.DEPLOY));
    }

    /**
     * Records the end of a deploy as a success or failure event, with the message.
     */
    protected void statDeployEnd(boolean success, String msg, REvent deployType) {
        PluginUtils.statDeployEnd(success, msg, deployType);
    }

    /**
     * Records the start of a deploy, with the message.
     */
    protected void statDeployStart(String msg, REvent deployType) {
        PluginUtils.statDeployStart(msg, deployType);
    }
}
