/*
 * Activates the CloudAppContent tab for the current project when the action fires, then passes a
 * refresh of the project's sale banners to ExecutionUtils.runInBackground.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.tab.CloudAppContent;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class OpenMiniProgramAction extends BaseAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // An event fired with no open project returns here, so neither step runs.
        if (project == null) {
            return;
        }

        UiUtils.activateContent(CloudAppContent.class, e.getProject());

        ExecutionUtils.runInBackground(null, "", false, false, "", () -> {
            UiUtils.updateAllSaleBanner(e.getProject());
        });
    }

}
