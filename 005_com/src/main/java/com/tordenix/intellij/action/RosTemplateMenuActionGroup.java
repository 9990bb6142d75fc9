/*
 * Action group that shows its menu, enabled and with the ROS icon, whenever a project is open.
 */
package com.tordenix.intellij.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class RosTemplateMenuActionGroup extends DefaultActionGroup {
    private Icon rosIcon = new ImageIcon(RosTemplateMenuActionGroup.class.getResource("/icons/ros.png"));

    @Override
    public void update(AnActionEvent e) {
        Project currentProject = e.getProject();
        // With no project nothing is set, so the presentation keeps whatever enabled, visible and
        // icon state it already had.
        if (currentProject != null) {
            e.getPresentation().setEnabled(true);
            e.getPresentation().setVisible(true);
            e.getPresentation().setIcon(rosIcon);
        }
    }
}
