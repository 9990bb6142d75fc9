/*
 * Unchecked exception whose constructors pass a message, a cause, or both to RuntimeException, so
 * throwing methods need not declare it.
 */
package com.alibaba.tala.codeup.model.exception;

public class TalaException extends RuntimeException {

    public TalaException(String message) {
        super(message);
    }

    public TalaException(String message, Throwable cause) {
        super(message, cause);
    }

    public TalaException(Throwable cause) {
        super(cause);
    }
}
