// Stand-in for the IDE's external build system support (com.intellij.openapi.externalSystem): only the members this project calls.
package com.intellij.openapi.externalSystem.model;

/** A node of a build system's project structure, holding its data. */
public class DataNode<T> {
    private final T data;

    public DataNode(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
