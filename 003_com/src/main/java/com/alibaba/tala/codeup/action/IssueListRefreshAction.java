/*
 * Toolbar action that reloads the review issues in the issue list window. It records usage and
 * then calls refresh on the project's issue list window. It does not override update, so its
 * enabled state is never changed by this class.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.UsageRecordAware;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.core.TalaToolWindowService;
import com.alibaba.tala.codeup.ui.issue.IssueListWindow;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * Action on toolbar of Issue List window, to refresh review issues
 */
public class IssueListRefreshAction extends DumbAwareAction implements UsageRecordAware {

    public IssueListRefreshAction() {
        super(TalaResourceBundle.getString("ActionName.IssueListRefresh"));
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Usage is recorded first, even when the project check below then skips the refresh.
        addStat(e);
        Project project = e.getProject();
        // A missing or disposed project turns the click into a no-op.
        if (project != null && !project.isDisposed()) {
            TalaToolWindowService toolWindowService = TalaToolWindowService.getInstance(project);
            IssueListWindow issueListWindow = toolWindowService.getIssueListWindow();
            issueListWindow.refresh();
        }
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.ISSUE_LIST_REFRESH;
    }
}
