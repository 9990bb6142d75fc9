/*
 * Reloads the review task list by getting the project's TalaToolWindowService, asking it for the
 * task list window and calling refreshTaskList on it. There is no doUpdate override, so enablement
 * is left to GeneralDumbAwareAction.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.core.TalaToolWindowService;
import com.alibaba.tala.codeup.ui.task.TalaTaskListWindow;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

/**
 * 刷新评审任务列表
 */
public class TalaTaskRefreshListAction extends GeneralDumbAwareAction {

    public TalaTaskRefreshListAction() {
        super(TalaResourceBundle.getString("ActionName.TalaTaskRefreshList"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.TALA_TASK_REFRESH_LIST;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // Update runs on the event dispatch thread, the same thread choice as the other task
        // actions.
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(@NotNull AnActionEvent e, @NotNull Map<String, Object> logContext) throws Throwable {
        // The tool window service is looked up for the project of this event, so each project
        // refreshes its own task list.
        TalaToolWindowService service = TalaToolWindowService.getInstance(e.getProject());
        TalaTaskListWindow window = service.getTalaTaskListWindow();
        window.refreshTaskList();
    }
}
