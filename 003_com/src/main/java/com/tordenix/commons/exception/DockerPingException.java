package com.tordenix.commons.exception;

/**
 * The Docker daemon did not answer a ping.
 */
public class DockerPingException extends RuntimeException {
    public DockerPingException() {
        super();
    }

    public DockerPingException(String message) {
        super(message);
    }

    public DockerPingException(String message, Throwable cause) {
        super(message, cause);
    }
}
