/*
 * Opens a dialog for creating a review task from branches, passing the project's current Git
 * branch when it can be read. The action is enabled according to Utils.isNotEmpty on the project's
 * Git repository list. The dialog receives a callback: on success it posts an info notification to
 * the tool window and refreshes the task list if that window exists, and on failure it posts a
 * warning.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.callback.TaskCallback;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.core.TalaToolWindowService;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.ui.task.TalaTaskBranchesEditDialog;
import com.alibaba.tala.codeup.ui.task.TalaTaskListWindow;
import com.alibaba.tala.codeup.util.MultiGitRepositoryUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.alibaba.tala.codeup.util.VcsUtil;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

import git4idea.GitBranch;
import git4idea.repo.GitRepository;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Overrides the base action's hooks: doUpdate for enablement and doActionPerformed for the dialog
 * flow.
 */
public class TalaTaskCreateWithBranchesAction extends GeneralDumbAwareAction {

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    public TalaTaskCreateWithBranchesAction() {
        super(TalaResourceBundle.getString("ActionName.TalaTaskCreateWithBranches"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.TALA_TASK_CREATE_WITH_BRANCHES;
    }


    @Override
    public void doUpdate(@NotNull AnActionEvent e, @NotNull Map<String, Object> logContext) throws Throwable {
        // The repository list comes from MultiGitRepositoryUtil for the event's project, so a
        // project without Git repositories leaves the action disabled.
        List<GitRepository> repos = MultiGitRepositoryUtil.getAllRepositories(e.getProject());
        e.getPresentation().setEnabled(Utils.isNotEmpty(repos));
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // Update runs on the event dispatch thread, so the repository lookup in doUpdate happens
        // on the UI thread.
        return ActionUpdateThread.EDT;
    }



    @Override
    public void doActionPerformed(@NotNull AnActionEvent e, @NotNull Map<String, Object> logContext) throws Throwable {
        String currentBranch = null;
        // Any failure while reading the branch is swallowed, for example an empty Optional making
        // get() throw or a missing base directory, and currentBranch stays null, so the dialog
        // then receives null as its branch.
        try {
            if (currentBranch == null) {
                Optional<GitBranch> branchOp = VcsUtil.getGitCurrentBranch(e.getProject(), e.getProject().getBaseDir());
                currentBranch = branchOp.get().getName();
            }
        } catch (Throwable ex) {
        }

        // The dialog reports its outcome only through this callback, which captures the event to
        // reach the project later.
        TalaTaskBranchesEditDialog dialog = new TalaTaskBranchesEditDialog(e.getProject(), currentBranch, new TaskCallback() {

            @Override
            public void onCreateSuccess(TalaReviewTask task) {
                TalaNotification.toolWindow().info(e.getProject(), TalaResourceBundle.getString("Action.TalaTaskCreateWithBranches.SuccessNotification"));
                TalaTaskListWindow taskWindow =
                    TalaToolWindowService.getInstance(e.getProject()).getTalaTaskListWindow();
                // The task list window can be null if the tool window has not built it, so the
                // refresh is skipped in that case.
                if (taskWindow != null) {
                    taskWindow.refreshTaskList();
                }
            }

            @Override
            public void onCreateFail() {
                TalaNotification.toolWindow().warn(e.getProject(), TalaResourceBundle.getString("Action.TalaTaskCreateWithBranches.FailNotification"));
            }
        });
        // The boolean from showAndGet is ignored because success and failure are already handled
        // by the callback.
        dialog.showAndGet();
    }
}
