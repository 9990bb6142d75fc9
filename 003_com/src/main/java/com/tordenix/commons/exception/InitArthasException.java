package com.tordenix.commons.exception;

/**
 * Arthas could not be prepared on a machine.
 */
public class InitArthasException extends RuntimeException {
    public InitArthasException() {
        super();
    }

    public InitArthasException(String message) {
        super(message);
    }

    public InitArthasException(String message, Throwable cause) {
        super(message, cause);
    }
}
