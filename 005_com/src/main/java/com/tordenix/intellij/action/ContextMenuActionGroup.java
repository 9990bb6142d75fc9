/*
 * Enables and shows a context menu group whenever the action event carries a project.
 */
package com.tordenix.intellij.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;

public class ContextMenuActionGroup extends DefaultActionGroup {

    @Override
    public void update(AnActionEvent e) {
        Project currentProject = e.getProject();
        // Without a project the presentation is left as it was, not hidden or disabled.
        if (null != currentProject) {
            e.getPresentation().setEnabled(true);
            e.getPresentation().setVisible(true);
        }
    }
}
