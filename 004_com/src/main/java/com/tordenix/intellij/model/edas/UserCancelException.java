/*
 * Unchecked exception for user cancellation, with or without a message.
 */
package com.tordenix.intellij.model.edas;

public class UserCancelException extends RuntimeException {
    public UserCancelException() {
    }

    public UserCancelException(String msg) {
        super(msg);
    }
}
