package com.tordenix.intellij.task;

import com.tordenix.intellij.core.RDataHelper;
import com.tordenix.intellij.core.RDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
     * Always records under RecordPoint.DEPLOY; statDeployEnd takes the record point as a
     * parameter.
     */
    @Deprecated
    protected void stat(boolean success, String msg) {
        Map<String, String> data = new HashMap<>();
        data.put("type", success ? "success" : "fail");
        data.put("msg", msg);
        RDataHelper.getInstance().addREvent(new RDataModel.REvent(RDataModel.RecordPoint.DEPLOY, data));
    }

    /**
     * Maps success to type "success" or "fail" and records the message with the given record
     * point.
     */
    protected void statDeployEnd(boolean success, String msg, RDataModel.RecordPoint deployType) {
        Map<String, String> data = new HashMap<>();
        data.put("type", success ? "success" : "fail");
        data.put("msg", msg);
        RDataHelper.getInstance().addREvent(new RDataModel.REvent(deployType, data));
    }

    /**
     * Unlike statDeployEnd, the type string is passed through exactly as given.
     */
    protected void statDeployStart(String type, String msg, RDataModel.RecordPoint deployType) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("msg", msg);
        RDataHelper.getInstance().addREvent(new RDataModel.REvent(deployType, data));
    }
}
