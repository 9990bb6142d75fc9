/*
 * Activates the ResourceOrchestrationServiceContent tab for the current project when fired, then
 * passes a sale-banner refresh to ExecutionUtils.runInBackground. Its update step only sets the
 * icon and leaves the enabled and visible state alone.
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
     * Loaded once per action instance from the /icons/ros.png class-path resource and reused on
     * every update.
     */
    private Icon rosIcon = new ImageIcon(OpenRosViewAction.class.getResource("/icons/ros.png"));

    @Override
    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setIcon(rosIcon);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // No project means nothing is activated or refreshed.
        if (project == null) {
            return;
        }

        UiUtils.activateContent(ResourceOrchestrationServiceContent.class, e.getProject());

        ExecutionUtils.runInBackground(null, "", false, false, "", () -> {
            UiUtils.updateAllSaleBanner(e.getProject());
        });
    }

}
