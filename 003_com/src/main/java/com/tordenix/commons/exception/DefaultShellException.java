package com.tordenix.commons.exception;

/**
 * The default shell of a host is not one the deploy supports.
 */
public class DefaultShellException extends RuntimeException {
    public DefaultShellException() {
        super();
    }

    public DefaultShellException(String message) {
        super(message);
    }

    public DefaultShellException(String message, Throwable cause) {
        super(message, cause);
    }
}
