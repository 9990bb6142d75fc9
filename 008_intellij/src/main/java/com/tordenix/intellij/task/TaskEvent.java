/*
 * Carries the finished task, its outcome and an optional message to listeners; the two-argument
 * constructor leaves the message null.
 */
package com.tordenix.intellij.task;

public class TaskEvent {
    private ITask target;
    private TaskStatus status;
    private String msg;

    public TaskEvent(ITask target, TaskStatus status) {
        this.target = target;
        this.status = status;
    }

    public TaskEvent(ITask target, TaskStatus status, String msg) {
        this(target, status);
        this.msg = msg;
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
}
