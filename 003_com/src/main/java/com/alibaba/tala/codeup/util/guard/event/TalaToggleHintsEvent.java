package com.alibaba.tala.codeup.util.guard.event;

import com.intellij.openapi.project.Project;

/**
 * Event asking the listener to install the status bar hints for one project.
 */
public class TalaToggleHintsEvent extends BaseEvent {

    private final Project project;

    public TalaToggleHintsEvent(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
