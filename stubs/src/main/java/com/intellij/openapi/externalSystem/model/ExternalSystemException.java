// Stand-in for the IDE's external build system support (com.intellij.openapi.externalSystem): only the members this project calls.
package com.intellij.openapi.externalSystem.model;

/** A build system task failed. */
public class ExternalSystemException extends RuntimeException {
    public ExternalSystemException(String message) {
        super(message);
    }

    public ExternalSystemException(Throwable cause) {
        super(cause);
    }
}
