/*
 * Brings the compute service tab to the front for the current project and then refreshes the sale
 * banners through a background task.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.tab.ElasticComputeServiceContent;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class OpenEcsViewAction extends BaseAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // An action fired without a project does nothing.
        if (project == null) {
            return;
        }
        UiUtils.activateContent(ElasticComputeServiceContent.class, e.getProject());
        // The banner refresh is handed to runInBackground after the tab is activated, with no
        // project and an empty title passed to it.
        ExecutionUtils.runInBackground(null, "", false, false, "", () -> UiUtils.updateAllSaleBanner(e.getProject()));
    }
}
