/*
 * Base for toolbar toggles that show or hide one filter in the ISSUE group. The checked state is
 * read from and written to the FilterService of the event's project, under the filter name each
 * subclass returns from getFilter. The action stays available while indexing runs, and its update
 * runs on the UI thread.
 */
package com.alibaba.tala.codeup.action.toggle;

import com.alibaba.tala.codeup.core.FilterService;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;
import org.jetbrains.annotations.NotNull;

/**
 * 过滤ToggleAction的基类
 */
public abstract class IssueFilterToggleAction extends ToggleAction implements DumbAware {

    /**
     * Looks up the service again on every call; visibility itself is kept in application-wide
     * settings, so the same filter reads alike in every project.
     */
    protected FilterService getFilterService(AnActionEvent e) {
        return FilterService.getInstance(e.getProject());
    }

    public IssueFilterToggleAction(String text) {
        super(text);
    }

    @Override
    public boolean isSelected(AnActionEvent anActionEvent) {
        return getFilterService(anActionEvent).isVisible(FilterService.FilterGroup.ISSUE.name(), getFilter());
    }

    @Override
    public void setSelected(AnActionEvent anActionEvent, boolean state) {
        // The key is the group name, an underscore and the filter name, e.g. ISSUE_APP.
        getFilterService(anActionEvent).toggleVisible(FilterService.FilterGroup.ISSUE.name(), getFilter(), state);
    }

    protected abstract String getFilter();

    @NotNull
    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }
}
