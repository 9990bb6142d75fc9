// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs;

public class VcsException extends Exception {
    public VcsException(String message) {
        super(message);
    }

    public VcsException(Throwable cause) {
        super(cause);
    }

    public VcsException(String message, Throwable cause) {
        super(message, cause);
    }
}
