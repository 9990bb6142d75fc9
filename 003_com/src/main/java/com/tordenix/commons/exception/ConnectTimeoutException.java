package com.tordenix.commons.exception;

/**
 * A connection to a cloud API or a host timed out.
 */
public class ConnectTimeoutException extends RuntimeException {
    public ConnectTimeoutException() {
        super("connect timeout");
    }

    public ConnectTimeoutException(String message) {
        super(message);
    }

    public ConnectTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
