// Stand-in for the IDE's bundled remote-SDK support (com.intellij.remote): only the members this project calls.
package com.intellij.remote;

/** How a remote login proves itself. */
public enum AuthType {
    PASSWORD, KEY_PAIR, OPEN_SSH
}
