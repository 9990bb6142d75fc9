/*
 * Toolbar action in the issue list window that jumps to the first page of review issues. doUpdate
 * takes its enabled state from a flag in the data context. doActionPerformed gets the project's
 * tool window service and calls firstPage on its issue list window, which does the paging.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.core.TalaToolWindowService;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.ui.issue.IssueListWindow;
import com.alibaba.tala.codeup.util.ActionUtil;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

/**
 * Action on toolbar of Issue List window, to show first page of review issues
 */
public class IssueListFirstPageAction extends GeneralDumbAwareAction {

    public IssueListFirstPageAction() {
        super("First Page");
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.ISSUE_LIST_FIRST_PAGE;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    @Override
    public void doUpdate(@NotNull AnActionEvent e, Map<String, Object> optionContent) throws Throwable {
        // The issue list window publishes whether this jump is allowed through the data key. No
        // page arithmetic is done here.
        ActionUtil.checkEnable(TalaDataKeys.ISSUE_LIST_FIRST_PAGE_ENABLE.getKey(), e);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(@NotNull AnActionEvent e, Map<String, Object> optionContent) throws Throwable {
        // e.getProject() is passed on without a null check, so the action relies on an open
        // project.
        TalaToolWindowService toolWindowService = TalaToolWindowService.getInstance(e.getProject());
        IssueListWindow issueListWindow = toolWindowService.getIssueListWindow();
        issueListWindow.firstPage();
    }

    @Override
    public boolean checkLogin() {
        return true;
    }
}
