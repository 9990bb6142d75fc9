// Stand-in for the IDE's bundled remote-SDK support (com.intellij.remote): only the members this project calls.
package com.intellij.remote;

/** A remote host could not be reached or used. */
public class RemoteSdkException extends Exception {
    public RemoteSdkException(String message) {
        super(message);
    }

    public RemoteSdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
