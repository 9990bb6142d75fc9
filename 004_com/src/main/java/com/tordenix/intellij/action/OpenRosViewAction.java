/*
 * Brings the resource orchestration tab to the front for the current project. It then refreshes
 * the sale banners as background work, and it sets the action's icon each time the presentation
 * updates.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.tab.ResourceOrchestrationServiceContent;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;

public class OpenRosViewAction extends BaseAction {

    /**
     * Loaded from the classpath once per action instance and reused on every update.
     */
    private Icon rosIcon = new ImageIcon(OpenRosViewAction.class.getResource("/icons/ros.png"));

    /**
     * Only the icon is set here; enabled and visible state are left as they are.
     */
    @Override public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setIcon(rosIcon);
    }

    @Override public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }

        UiUtils.activateContent(ResourceOrchestrationServiceContent.class, e.getProject());

        // The background task gets a null project, while the banner update inside still uses the
        // event's project.
        ExecutionUtils.runInBackground(null, "", false, false, "", () -> {
            UiUtils.updateAllSaleBanner(e.getProject());
        });
    }
}
