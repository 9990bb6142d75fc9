package com.tordenix.commons.exception;

/**
 * curl is missing on an instance, so it cannot download the deploy file.
 */
public class CurlException extends RuntimeException {
    public CurlException() {
        super();
    }

    public CurlException(String message) {
        super(message);
    }

    public CurlException(String message, Throwable cause) {
        super(message, cause);
    }
}
