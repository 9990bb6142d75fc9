/*
 * Shows the issues linked to the selected review task. It sets the TASK filter of the issue
 * filters to the task's id, refreshes the issue list window and selects the issue list tab in the
 * tool window. Without a selection it aborts before touching any filter.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.TalaTaskSelectionSensitiveAction;
import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.core.TalaToolWindowService;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskViewEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.Optional;

public class TalaTaskShowRelatedIssuesAction extends TalaTaskSelectionSensitiveAction {

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    public TalaTaskShowRelatedIssuesAction() {
        super(TalaResourceBundle.getString("ActionName.TalaTaskShowRelatedIssues"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.TALA_TASK_SHOW_RELATED_ISSUES;
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(@NotNull AnActionEvent e, @NotNull Map<String, Object> context) throws Throwable {

        // The pair holds the view the task came from and the optional task; only the task is used
        // here.
        Pair<TalaReviewTaskViewEnum, Optional<TalaReviewTask>> selected = getSelected(e);
        context.put("selectedTask", selected);

        // An empty selection throws before any filter or window is touched.
        if (!selected.getSecond().isPresent()) {
            throw new TalaException("No task selected");
        }

        // The id is stored as a string under the TASK key. It is set before the refresh so that
        // the refresh lists only this task's issues.
        FilterService.getInstance(e.getProject()).getIssueFilters().reset(IssueFilterEnum.TASK.name(), String.valueOf(selected.second.get().getId()));

        TalaToolWindowService service = TalaToolWindowService.getInstance(e.getProject());
        // The refresh runs before the tab is selected, so the tab shows the newly filtered list.
        service.getIssueListWindow().refresh();

        ToolWindow window = ToolWindowManager.getInstance(e.getProject()).getToolWindow(TalaDataKeys.getTalaToolWin(e.getProject()).getKey());
        // Switches the tool window to the issue list tab.
        window.getContentManager().setSelectedContent(service.getIssueListContent());
    }
}
