package com.tordenix.commons.exception;

/**
 * An ECS instance is not in a state that lets the task go on.
 */
public class EcsInstanceException extends RuntimeException {
    public EcsInstanceException() {
        super();
    }

    public EcsInstanceException(String message) {
        super(message);
    }

    public EcsInstanceException(String message, Throwable cause) {
        super(message, cause);
    }
}
