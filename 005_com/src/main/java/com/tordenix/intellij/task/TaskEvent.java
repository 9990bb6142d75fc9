/*
 * Carries a task's outcome to listeners: the task that raised it, its status, and an optional
 * message and trace id. The two-argument constructor leaves both optional fields null.
 */
package com.tordenix.intellij.task;

public class TaskEvent {
    private ITask target;
    private TaskStatus status;
    private String msg;
    private String traceId;

    public TaskEvent(ITask target, TaskStatus status) {
        this.target = target;
        this.status = status;
    }

    public TaskEvent(ITask target, TaskStatus status, String msg, String traceId) {
        this(target, status);
        this.msg = msg;
        this.traceId = traceId;
    }

    public ITask getTarget() {
        return target;
    }

    public TaskStatus getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * The trace id is the only field that can change after construction.
     */
    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
