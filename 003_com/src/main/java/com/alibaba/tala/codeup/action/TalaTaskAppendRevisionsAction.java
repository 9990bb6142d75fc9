/*
 * Adds the commits selected in the VCS log to an ongoing commit-type review task that the user
 * picks. doUpdate enables the action only with a VCS log, at least one non-merge commit selected,
 * and all selected commits in one root. doActionPerformed collects the non-merge hashes, shows a
 * task chooser limited to the logged-in user's ongoing commit tasks for this app, and appends the
 * hashes to the chosen task's revisions. The presenter then sends the update. The anonymous view
 * reports the result: it refreshes the task list and picks its success message by whether a detail
 * tab for the task is open.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.core.TalaToolWindowService;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskStatusEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskTypeEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskViewEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.model.request.ListTalaReviewTaskCondition;
import com.alibaba.tala.codeup.model.request.UpdateTalaReviewTaskRequest;
import com.alibaba.tala.codeup.presenter.TalaReviewTaskEditPresenter;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.ui.task.ChooseTaskDialog;
import com.alibaba.tala.codeup.ui.task.TalaTaskListWindow;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.VcsUtil;
import com.alibaba.tala.codeup.view.ReviewEditView;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.vcs.log.Hash;
import com.intellij.vcs.log.VcsFullCommitDetails;
import com.intellij.vcs.log.VcsLog;
import com.intellij.vcs.log.VcsLogDataKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TalaTaskAppendRevisionsAction extends GeneralDumbAwareAction {
    /**
     * 获取Logger
     *
     * @return Logger
     */
    @Override
    public Logger getLogger() {
        // The logger is keyed on the runtime class.
        return Logger.getInstance(getClass());
    }

    public TalaTaskAppendRevisionsAction(){
        super(TalaResourceBundle.getString("ActionName.TalaTaskAppendRevisions"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.TALA_TASK_APPEND_REVISIONS;
    }

    @Override
    public void doUpdate(AnActionEvent e, Map<String, Object> logContext) throws Throwable {
        if ("TalaForAoneDistribution".equals("TalaForCodeupDistribution")){
            if (!TalaForCodeupApplicationSetting.getInstance().isEnableTasks()){
                e.getPresentation().setEnabled(false);
                return;
            }
        }
        VcsLog log = e.getData(VcsLogDataKeys.VCS_LOG);
        if (log == null) {
            e.getPresentation().setEnabled(false);
            return;
        }

        List<VcsFullCommitDetails> selectedCommits = log.getSelectedDetails();
        // Keeping commits with at most one parent drops merges; selecting only a merge commit
        // leaves the list empty and disables the action.
        List<String> revisions = selectedCommits.stream().filter(x -> x.getParents().size() <= 1).map(x -> ((Hash) x.getId()).asString()).collect(Collectors.toList());
        if (revisions.size() < 1) {
            e.getPresentation().setEnabled(false);
            return;
        }

        // 检查多个仓库的情况
        long rootPaths = selectedCommits.stream().map(x -> x.getRoot().getPath()).distinct().count();
        e.getPresentation().setEnabled(rootPaths == 1);
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }


    @Override
    public void doActionPerformed(AnActionEvent e, Map<String, Object> logContext) throws Throwable {
        // The log and the selection are checked again here and reported by throwing TalaException
        // instead of disabling the action.
        VcsLog log = e.getData(VcsLogDataKeys.VCS_LOG);
        if (log == null) {
            throw new TalaException("No VcsLog found.");
        }
        List<VcsFullCommitDetails> selectedCommits = log.getSelectedDetails();
        if (selectedCommits.size() < 1) {
            throw new TalaException("No selected commits.");
        }

        // Each step puts its inputs into logContext under a fixed key: commits, revisions, app,
        // the selected task and the request.
        logContext.put("commits", selectedCommits);


        // Uses the same merge rule as doUpdate and keeps the order of the selection.
        List<String> revisions = new ArrayList<>();
        for (VcsFullCommitDetails commitId : selectedCommits) {
            if (commitId.getParents().size() > 1) {
                // 跳过merge commit
                continue;
            }
            revisions.add(((Hash) commitId.getId()).asString());
        }

        logContext.put("revisions", revisions);

        String app = VcsUtil.getProjectName(e.getProject());
        logContext.put("app", app);

        ReviewEditView<TalaReviewTask> view = new ReviewEditView<TalaReviewTask>() {
            // The project is taken from the event when the view is created, for the task-list and
            // tool-window lookups in the callback.
            private Project project = e.getProject();
            @Override
            public void onEditSuccess(TalaReviewTask updatedTask) {
                // toast success
                TalaTaskListWindow taskWindow = TalaToolWindowService.getInstance(project).getTalaTaskListWindow();
                // The task list window can be null, for example if it was never created; then only
                // the refresh is skipped.
                if (taskWindow !=null){
                    taskWindow.refreshTaskList();
                }
                ToolWindow toolWindow = ToolWindowManager.getInstance(e.getProject()).getToolWindow(TalaDataKeys.getTalaToolWin(project).getKey());
                ContentManager manager = toolWindow.getContentManager();
                // The detail tab is found by its display name, the tab-name text followed by the
                // task id (task 42 means that text plus "42"), and the message chosen depends on
                // whether such a tab exists.
                Content found = manager.findContent(TalaResourceBundle.getString("UI.TalaToolWindow.TaskDetailTabName")+updatedTask.getId());
                if (found!=null){
                    TalaNotification.toolWindow().info(e.getProject(), TalaResourceBundle.getString("Action.TalaTaskAppendRevisions.SuccessAndNoticeNotification"));
                }else{
                    TalaNotification.toolWindow().info(e.getProject(), TalaResourceBundle.getString("Action.TalaTaskAppendRevisions.SuccessNotification"));
                }
            }

            @Override
            public void onEditFail(String message) {
                // The failure message passed in is not shown; the user always sees the same fixed
                // warning.
                TalaNotification.toolWindow().warn(e.getProject(), TalaResourceBundle.getString("Action.TalaTaskAppendRevisions.FailNotification"));
            }
        };
        TalaReviewTaskEditPresenter presenter = new TalaReviewTaskEditPresenter(e.getProject(), view);

        // choose review task
        ListTalaReviewTaskCondition condition = new ListTalaReviewTaskCondition();
        condition.setType(TalaReviewTaskTypeEnum.COMMITS.getCode());
        // The chooser lists only tasks of type COMMITS with status ONGOING, authored by the
        // logged-in user's emp id and belonging to this project's app.
        condition.setAuthor(TalaForCodeupApplicationSetting.getInstance().loginUser.getEmpId());
        condition.setTaskStatus(TalaReviewTaskStatusEnum.ONGOING.getCode());
        condition.setApp(app);
        ChooseTaskDialog dialog = new ChooseTaskDialog(e.getProject(), condition, TalaReviewTaskViewEnum.AUTHOR_LIST_VIEW);
        dialog.show();
        // Cancelling the dialog, or confirming without a selection, leaves the task unchanged.
        if (dialog.isOK() && dialog.getSelectedTask() != null) {
            TalaReviewTask task = dialog.getSelectedTask();
            logContext.put("selectedTask", task);

            // update task
            List<String> newRevisions = task.getRevisions();
            // The new hashes are appended after the task's existing ones without removing
            // duplicates: existing [a, b] plus selected [b, c] gives [a, b, b, c].
            newRevisions.addAll(revisions);
            UpdateTalaReviewTaskRequest request = new UpdateTalaReviewTaskRequest();
            request.setRevisions(newRevisions);
            logContext.put("updateTalaReviewTaskRequest", request);
            // The request carries only the revisions; the outcome comes back through onEditSuccess
            // or onEditFail of the view above.
            presenter.updateTask(task.getId(), request);
        }

    }
}
