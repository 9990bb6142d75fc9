/*
 * Outcome of a finished task, carried by TaskEvent to listeners.
 */
package com.tordenix.intellij.task;

public enum TaskStatus {
    /**
     * 成功
     */
    SUCCESS,

    /**
     * 失败
     */
    FAILED
}
