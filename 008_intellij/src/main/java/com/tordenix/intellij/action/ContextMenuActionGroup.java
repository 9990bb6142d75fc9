/*
 * Shows and enables this action group whenever the triggering event carries a project.
 */
package com.tordenix.intellij.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;

public class ContextMenuActionGroup extends DefaultActionGroup {

    public ContextMenuActionGroup() {

    }

    @Override
    public void update(AnActionEvent e) {
        Project currentProject = e.getProject();
        // With no project, the presentation is left untouched rather than hidden or disabled.
        if (currentProject != null) {
            e.getPresentation().setEnabled(true);
            e.getPresentation().setVisible(true);
        }
    }

}
