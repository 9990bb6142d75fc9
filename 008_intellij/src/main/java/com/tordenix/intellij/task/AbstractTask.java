/*
 * Base for deploy tasks. It keeps an ordered list of listeners that notifyListeners calls with a
 * task's completion event, leaves cancellation off by default with a no-op onCancel, and records
 * deploy start and end events through RDataHelper as small type/msg maps.
 */
package com.tordenix.intellij.task;

import com.tordenix.intellij.core.RDataHelper;
import com.tordenix.intellij.core.RDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractTask implements ITask, ITaskListener {
    protected boolean canBeCancelled;
    public static final String ECS_INSTANCE_OS_TYPE_WINDOWS = "windows";

    /**
     * Listeners are called in the order they were added; a listener added twice receives each
     * event twice, and removeListener drops only the first match.
     */
    protected List<ITaskListener> observers = new ArrayList<>();

    protected void addListenr(ITaskListener listener) {
        observers.add(listener);
    }

    protected void removeListener(ITaskListener listener) {
        observers.remove(listener);
    }

    protected void notifyListeners(TaskEvent event) {
        for (ITaskListener listener : observers) {
            listener.onComplete(event);
        }
    }

    @Override
    public boolean isCancellable() {
        return this.canBeCancelled;
    }

    @Override
    public void onCancel() {
    }

    @Deprecated
    protected void stat(boolean success, String msg) {
        Map<String, String> data = new HashMap<>();
        // The end helpers map the success flag to "success" or "fail", while statDeployStart
        // stores its type string as given.
        data.put("type", success ? "success" : "fail");
        data.put("msg", msg);
        RDataHelper.getInstance().addREvent(new RDataModel.REvent(RDataModel.RecordPoint.DEPLOY, data));
    }

    protected void statDeployEnd(boolean success, String msg, RDataModel.RecordPoint deployType) {
        Map<String, String> data = new HashMap<>();
        data.put("type", success ? "success" : "fail");
        data.put("msg", msg);
        RDataHelper.getInstance().addREvent(new RDataModel.REvent(deployType, data));
    }

    protected void statDeployStart(String type, String msg, RDataModel.RecordPoint deployType) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("msg", msg);
        RDataHelper.getInstance().addREvent(new RDataModel.REvent(deployType, data));
    }
}
