/*
 * Edits an existing review task selected in the task list, limited to tasks of the branch-compare
 * or commits type. On perform it loads the task's full details through
 * TalaReviewTaskDetailPresenter by id, and the view's onLoadSuccess opens the matching edit
 * dialog. That dialog gets a callback which notifies the user and refreshes the task list on
 * success. A load failure and an edit failure both show the same warning text.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.TalaTaskSelectionSensitiveAction;
import com.alibaba.tala.codeup.callback.TaskCallback;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.core.TalaToolWindowService;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskTypeEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskViewEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.presenter.TalaReviewTaskDetailPresenter;
import com.alibaba.tala.codeup.ui.task.TalaTaskBranchesEditDialog;
import com.alibaba.tala.codeup.ui.task.TalaTaskCommitsEditDialog;
import com.alibaba.tala.codeup.ui.task.TalaTaskListWindow;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.view.ReviewDetailView;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.Optional;

public class TalaTaskEditAction extends TalaTaskSelectionSensitiveAction {

    public TalaTaskEditAction() {
        super(TalaResourceBundle.getString("ActionName.TalaTaskEdit"));
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.TALA_TASK_EDIT;
    }

    /**
     * Accepts only a present task whose type code equals that of BRANCH_COMPARE or COMMITS; an
     * empty selection returns false.
     */
    @Override
    protected boolean isAdditionalConditionMet(Pair<TalaReviewTaskViewEnum, Optional<TalaReviewTask>> task) {
        if (task.getSecond().isPresent()) {
            String type = task.getSecond().get().getType();
            return TalaReviewTaskTypeEnum.BRANCH_COMPARE.getCode().equals(type)
                || TalaReviewTaskTypeEnum.COMMITS.getCode().equals(type);
        }
        return false;
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(@NotNull AnActionEvent e, @NotNull Map<String, Object> logContext) throws Throwable {
        Project project = e.getProject();
        Pair<TalaReviewTaskViewEnum, Optional<TalaReviewTask>> selected = this.getSelected(e);
        logContext.put("selectedTask", selected);
        // Nothing is loaded when no task is selected; the action throws instead.
        if (!selected.second.isPresent()) { throw new TalaException("No task selected."); }
        // 刷新列表
        TaskCallback callback = new TaskCallback() {

            // On success the list window is refreshed only if it exists, so the edited task shows
            // its new values.
            @Override
            public void onEditSuccess(TalaReviewTask task) {
                TalaNotification.toolWindow().info(project, TalaResourceBundle.getString("Action.TalaTaskEdit.SuccessNotification"));
                TalaTaskListWindow taskWindow =
                    TalaToolWindowService.getInstance(project).getTalaTaskListWindow();
                if (taskWindow != null) {
                    taskWindow.refreshTaskList();
                }
            }

            @Override
            public void onEditFail() {
                // The warning uses the event's project, the same project captured in the project
                // variable above.
                TalaNotification.toolWindow().warn(e.getProject(), TalaResourceBundle.getString("Action.TalaTaskEdit.FailNotification"));
            }
        };
        // 加载评审详情
        ReviewDetailView<TalaReviewTask> view = new ReviewDetailView<TalaReviewTask>() {

            // The dialog type is chosen from the freshly loaded task's type, not from the list
            // row; a loaded task of any other type opens no dialog.
            @Override
            public void onLoadSuccess(TalaReviewTask result) {
                if (TalaReviewTaskTypeEnum.BRANCH_COMPARE.getCode().equals(result.getType())) {
                    TalaTaskBranchesEditDialog dialog = new TalaTaskBranchesEditDialog(project, result, callback);
                    dialog.showAndGet();
                } else if (TalaReviewTaskTypeEnum.COMMITS.getCode().equals(result.getType())) {
                    TalaTaskCommitsEditDialog dialog = new TalaTaskCommitsEditDialog(project, result, callback);
                    dialog.showAndGet();
                }

            }

            @Override
            public void onLoadFail(String message) {
                // The failure message from the presenter is not shown; the generic edit failure
                // text is used instead.
                TalaNotification.toolWindow().warn(e.getProject(), TalaResourceBundle.getString("Action.TalaTaskEdit.FailNotification"));
            }
        };
        TalaReviewTaskDetailPresenter presenter = new TalaReviewTaskDetailPresenter(e.getProject(), view);
        // Only the selected task's id is passed; the edit dialog is built from the loaded result
        // delivered to the view.
        presenter.getTask(selected.second.get().getId());
    }
}
