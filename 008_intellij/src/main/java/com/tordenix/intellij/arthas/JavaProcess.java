/*
 * Immutable pairing of a Java process name with its process id.
 */
package com.tordenix.intellij.arthas;

public class JavaProcess {
    private final String name;
    private final int pid;

    public JavaProcess(String name, int pid) {
        this.name = name;
        this.pid = pid;
    }
}
