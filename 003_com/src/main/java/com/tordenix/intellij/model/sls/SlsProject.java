/*
 * Wraps a log service Project, copying only its name once in the constructor. toString returns
 * that name, so a list or combo box that renders items by toString shows the project name.
 */
package com.tordenix.intellij.model.sls;

import com.aliyun.openservices.log.common.Project;

/**
 * A log service project.
 */
public class SlsProject {
    private final String name;

    public SlsProject(Project project) {
        this.name = project.getProjectName();
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
