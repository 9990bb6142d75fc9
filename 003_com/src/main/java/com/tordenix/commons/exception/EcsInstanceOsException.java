package com.tordenix.commons.exception;

/**
 * The operating system of an ECS instance could not be told or is not supported.
 */
public class EcsInstanceOsException extends RuntimeException {
    public EcsInstanceOsException() {
        super();
    }

    public EcsInstanceOsException(String message) {
        super(message);
    }

    public EcsInstanceOsException(String message, Throwable cause) {
        super(message, cause);
    }
}
