package com.tordenix.commons.exception;

/**
 * A cloud assistant command could not be created, run or read.
 */
public class CommandException extends RuntimeException {
    public CommandException() {
        super();
    }

    public CommandException(String message) {
        super(message);
    }

    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
