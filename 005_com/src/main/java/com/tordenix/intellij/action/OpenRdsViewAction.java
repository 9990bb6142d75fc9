/*
 * Activates the RelationalDatabaseServiceContent tab for the current project when the action
 * fires, then passes a refresh of the project's sale banners to ExecutionUtils.runInBackground.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.tab.RelationalDatabaseServiceContent;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class OpenRdsViewAction extends BaseAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // An event fired with no open project returns here, before the tab or the banners are
        // touched.
        if (project == null) {
            return;
        }
        UiUtils.activateContent(RelationalDatabaseServiceContent.class, e.getProject());

        ExecutionUtils.runInBackground(null, "", false, false, "", () -> {
            UiUtils.updateAllSaleBanner(e.getProject());
        });
    }

}
