/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.tordenix.intellij.model.edas.exception;

public class EdasEtransStartException extends RuntimeException {
    public EdasEtransStartException(String msg) {
        super(msg);
    }
}
