/*
 * Declares the build-tool specific steps of the wizard: reading a project's coordinates, letting
 * the user pick a module, importing a project, and registering a child in its parent's build.
 */
package com.tordenix.intellij.project.dubbo.service;

import com.tordenix.commons.dubbo.ProjectType;
import com.tordenix.intellij.project.dubbo.model.ProjectInfo;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public interface DubboWizardService {

    ProjectInfo getProjectInfo(Project project);

    ProjectInfo selectModule(Project parent, ProjectInfo def);

    void importProject(Project project);

    void changeParentSettings(Project parent, ProjectInfo child);

    /**
     * Only GRADLE and MAVEN map to a service; any other value throws IllegalArgumentException, and
     * a null value throws NullPointerException from the switch.
     */
    static DubboWizardService getInstance(@NotNull ProjectType projectType) {
        switch (projectType) {
            case GRADLE:
                return GradleDubboWizardService.getInstance();
            case MAVEN:
                return MavenDubboWizardService.getInstance();
            default:
                throw new IllegalArgumentException();
        }
    }
}
