// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.serviceContainer;

/** Thrown when a project or service is used after it was disposed. */
public class AlreadyDisposedException extends RuntimeException {
    public AlreadyDisposedException(String message) {
        super(message);
    }
}
