/*
 * Checked exception offering no-argument, message and message-plus-cause constructors, so callers
 * must catch it or declare it.
 */
package com.tordenix.intellij.qoder.core.lsp.exception;

public class LspInputInvalidException extends Exception{
    public LspInputInvalidException() {
    }

    public LspInputInvalidException(String message) {
        super(message);
    }

    public LspInputInvalidException(String message, Throwable cause) {
        super(message, cause);
    }
}
