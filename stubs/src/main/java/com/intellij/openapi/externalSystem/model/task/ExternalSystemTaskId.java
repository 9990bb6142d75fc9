// Stand-in for the IDE's external build system support (com.intellij.openapi.externalSystem): only the members this project calls.
package com.intellij.openapi.externalSystem.model.task;

import com.intellij.openapi.project.Project;

/** Identifies a running build system task and the project it runs for. */
public class ExternalSystemTaskId {
    private final Project project;

    public ExternalSystemTaskId(Project project) {
        this.project = project;
    }

    public Project findProject() {
        return project;
    }
}
