package com.tordenix.commons.exception;

/**
 * An SSH connection could not be made or used.
 */
public class SSHException extends RuntimeException {
    public SSHException() {
        super();
    }

    public SSHException(String message) {
        super(message);
    }

    public SSHException(String message, Throwable cause) {
        super(message, cause);
    }
}
