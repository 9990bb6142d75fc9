/*
 * Toolbar action that moves the issue list window to its previous page. update takes its enabled
 * state from a data-context flag set by the window. actionPerformed records usage, then calls
 * previousPage on the project's issue list window. It mirrors the next page action and extends
 * DumbAwareAction directly.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.UsageRecordAware;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.core.TalaToolWindowService;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.ui.issue.IssueListWindow;
import com.alibaba.tala.codeup.util.ActionUtil;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * Action on toolbar of Issue List window, to show previous page of review issues
 */
public class IssueListPreviousPageAction extends DumbAwareAction implements UsageRecordAware {

    public IssueListPreviousPageAction() {
        super(TalaResourceBundle.getString("ActionName.IssueListPrevioousPage"));
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // Enabling depends only on the window's ISSUE_LIST_PREVIOUS_PAGE_ENABLE flag. The window
        // decides whether an earlier page exists.
        ActionUtil.checkEnable(TalaDataKeys.ISSUE_LIST_PREVIOUS_PAGE_ENABLE.getKey(),e);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // addStat runs before the project check, so the usage record is kept even if no page
        // change follows.
        addStat(e);
        Project project = e.getProject();
        // Without a live project nothing happens, so a disposed project's services are never
        // touched.
        if (project != null && !project.isDisposed()) {
            TalaToolWindowService toolWindowService = TalaToolWindowService.getInstance(project);
            IssueListWindow issueListWindow = toolWindowService.getIssueListWindow();
            issueListWindow.previousPage();
        }
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.ISSUE_LIST_PREVIOUS_PAGE;
    }
}
