// Stand-in for the IDE's external build system support (com.intellij.openapi.externalSystem): only the members this project calls.
package com.intellij.openapi.externalSystem.service.project.manage;

import com.intellij.openapi.project.Project;

/** Keeps the linked build system projects of open projects. */
public final class ExternalProjectsManagerImpl {
    private ExternalProjectsManagerImpl() {
    }

    /** Prepares a project created by a wizard to be linked; returns it. */
    public static Project setupCreatedProject(Project project) {
        return project;
    }
}
