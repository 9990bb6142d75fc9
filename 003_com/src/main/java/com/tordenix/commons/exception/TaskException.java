/*
 * An unchecked exception for a failed background task, with an optional message and cause.
 */
package com.tordenix.commons.exception;

/**
 * A background task failed.
 */
public class TaskException extends RuntimeException {
    public TaskException() {
        super();
    }

    public TaskException(String message) {
        super(message);
    }

    public TaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
