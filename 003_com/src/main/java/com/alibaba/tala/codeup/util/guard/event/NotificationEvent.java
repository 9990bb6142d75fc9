/*
 * Event naming the project whose notification executor TalaEventListener.notify should start; the
 * project may be null.
 */
package com.alibaba.tala.codeup.util.guard.event;

import com.intellij.openapi.project.Project;

public class NotificationEvent extends BaseEvent{

    private final Project project;
    public NotificationEvent(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
