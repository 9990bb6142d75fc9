// Stand-in for the IDE's external build system support (com.intellij.openapi.externalSystem): only the members this project calls.
package com.intellij.openapi.externalSystem.model;

/** Names an external build system. */
public final class ProjectSystemId {
    private final String id;

    public ProjectSystemId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProjectSystemId && id.equals(((ProjectSystemId) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
