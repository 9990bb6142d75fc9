package com.tordenix.commons.cloudnative.error;

/**
 * Building, pushing or authorizing a container image failed.
 */
public class AcsDockerException extends Exception {
    public AcsDockerException(String message) {
        super(message);
    }

    public AcsDockerException(String message, Throwable cause) {
        super(message, cause);
    }
}
