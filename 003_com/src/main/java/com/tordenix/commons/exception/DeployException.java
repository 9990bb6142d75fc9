package com.tordenix.commons.exception;

/**
 * A deploy could not go on; the message tells why.
 */
public class DeployException extends RuntimeException {
    public DeployException() {
        super();
    }

    public DeployException(String message) {
        super(message);
    }

    public DeployException(String message, Throwable cause) {
        super(message, cause);
    }
}
