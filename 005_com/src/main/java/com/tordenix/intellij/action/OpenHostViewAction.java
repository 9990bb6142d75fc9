/*
 * Brings the host tab to the front for the current project and then refreshes the sale banners
 * through a background task.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.tab.HostContent;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class OpenHostViewAction extends BaseAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // An action fired without a project does nothing.
        if (project == null) {
            return;
        }
        UiUtils.activateContent(HostContent.class, e.getProject());
        // Activation comes first; the banner refresh is then handed to runInBackground with no
        // project and an empty title.
        ExecutionUtils.runInBackground(null, "", false, false, "", () -> UiUtils.updateAllSaleBanner(e.getProject()));
    }
}
