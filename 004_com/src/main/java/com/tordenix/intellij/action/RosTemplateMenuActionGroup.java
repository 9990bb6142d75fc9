/*
 * Action group that sets its icon and shows and enables itself when a project is open.
 */
package com.tordenix.intellij.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class RosTemplateMenuActionGroup extends DefaultActionGroup {

    private Icon rosIcon = new ImageIcon(RosTemplateMenuActionGroup.class.getResource("/icons/ros.png"));

    /**
     * With no project, the presentation is not touched at all, so the group keeps whatever
     * visibility and enabled state it already had.
     */
    @Override public void update(AnActionEvent e) {
        // Get required data keys
        Project currentProject = e.getProject();

        // Set visibility only in case of existing project
        if (currentProject != null) {
            e.getPresentation().setEnabled(true);
            e.getPresentation().setVisible(true);
            e.getPresentation().setIcon(rosIcon);
        }
    }
}
