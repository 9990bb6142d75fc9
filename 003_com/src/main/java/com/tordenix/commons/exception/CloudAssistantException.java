package com.tordenix.commons.exception;

/**
 * The cloud assistant on an ECS instance is missing or failed.
 */
public class CloudAssistantException extends RuntimeException {
    public CloudAssistantException() {
        super();
    }

    public CloudAssistantException(String message) {
        super(message);
    }

    public CloudAssistantException(String message, Throwable cause) {
        super(message, cause);
    }
}
