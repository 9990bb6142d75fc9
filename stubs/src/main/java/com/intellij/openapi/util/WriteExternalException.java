// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util;

public class WriteExternalException extends RuntimeException {
    public WriteExternalException() {
    }

    public WriteExternalException(String message) {
        super(message);
    }

    public WriteExternalException(String message, Throwable cause) {
        super(message, cause);
    }

    public WriteExternalException(Throwable cause) {
        super(cause);
    }
}
