/*
 * Activates the ResourceOrchestrationServiceContent tab for the current project, then refreshes
 * the sale banners off the UI thread; the menu entry shows a bundled icon.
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

    private Icon rosIcon =
        new ImageIcon(OpenRosViewAction.class.getResource("/icons/ros.png"));
    /**
     * The icon is loaded once per action instance and reapplied to the presentation on each
     * update.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setIcon(rosIcon);
    }
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }
        UiUtils.activateContent(ResourceOrchestrationServiceContent.class, e.getProject());
        // The banner refresh runs in the background with an empty title, so the tab is shown
        // without waiting for it.
        ExecutionUtils.runInBackground(null, "", false, false, "", () -> UiUtils.updateAllSaleBanner(e.getProject()));
    }
}
