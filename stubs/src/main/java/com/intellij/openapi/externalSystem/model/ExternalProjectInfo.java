// Stand-in for the IDE's external build system support (com.intellij.openapi.externalSystem): only the members this project calls.
package com.intellij.openapi.externalSystem.model;

import com.intellij.openapi.externalSystem.model.project.ProjectData;

/** What is known of a linked build system project. */
public class ExternalProjectInfo {
    private final DataNode<ProjectData> structure;

    public ExternalProjectInfo(DataNode<ProjectData> structure) {
        this.structure = structure;
    }

    public DataNode<ProjectData> getExternalProjectStructure() {
        return structure;
    }
}
