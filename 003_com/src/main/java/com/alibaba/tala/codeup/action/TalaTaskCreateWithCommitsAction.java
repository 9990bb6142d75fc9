/*
 * Creates a review task from commits selected in the VCS log. doUpdate enables the action only
 * when the selection has at least one commit with zero or one parent and every selected commit
 * comes from the same repository root. doActionPerformed repeats that filtering, finds the Git
 * repository whose root path matches the first selected commit's root, reads its remote URL, and
 * opens a commits dialog with the URL, the revision hashes and the current branch. A missing log,
 * selection, repository or URL raises TalaException, and the dialog's callback notifies the user
 * and refreshes the task list.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.callback.TaskCallback;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.core.TalaToolWindowService;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.ui.task.TalaTaskCommitsEditDialog;
import com.alibaba.tala.codeup.ui.task.TalaTaskListWindow;
import com.alibaba.tala.codeup.util.GitRepositoryUtil;
import com.alibaba.tala.codeup.util.MultiGitRepositoryUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.alibaba.tala.codeup.util.VcsUtil;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.vcs.log.Hash;
import com.intellij.vcs.log.VcsFullCommitDetails;
import com.intellij.vcs.log.VcsLog;
import com.intellij.vcs.log.VcsLogDataKeys;
import org.jetbrains.annotations.NotNull;

import git4idea.GitBranch;
import git4idea.repo.GitRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 通过提交创建评审
 */
public class TalaTaskCreateWithCommitsAction extends GeneralDumbAwareAction {

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    public TalaTaskCreateWithCommitsAction() {
        super(TalaResourceBundle.getString("ActionName.TalaTaskCreateWithCommits"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.TALA_TASK_CREATE_WITH_COMMITS;
    }

    @Override
    public void doUpdate(@NotNull AnActionEvent e, @NotNull Map<String, Object> logContext) throws Throwable {
        if ("TalaForAoneDistribution".equals("TalaForCodeupDistribution")
            && !TalaForCodeupApplicationSetting.getInstance().isEnableTasks()) {
            e.getPresentation().setEnabled(false);
            return;
        }
        // The VCS_LOG data is only present when the event comes from a VCS log view, so elsewhere
        // the action is disabled.
        VcsLog log = e.getData(VcsLogDataKeys.VCS_LOG);
        if (log == null) {
            e.getPresentation().setEnabled(false);
            return;
        }
        List<VcsFullCommitDetails> selectedCommits = log.getSelectedDetails();
        // Merge commits, which have more than one parent, are dropped; selecting one normal commit
        // plus one merge still yields one revision and passes, while selecting only merges yields
        // zero and disables the action.
        List<String> revisions = selectedCommits.stream()
                .filter(x -> x.getParents().size() <= 1)
                .map(x -> ((Hash) x.getId()).asString())
                .collect(Collectors.toList());
        if (revisions.size() < 1) {
            e.getPresentation().setEnabled(false);
            return;
        }
        // 仓库只能选择一个
        long rootPaths = selectedCommits.stream()
                .map(x -> x.getRoot().getPath())
                .distinct()
                .count();
        e.getPresentation().setEnabled(rootPaths == 1);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(@NotNull AnActionEvent e, @NotNull Map<String, Object> logContext) throws Throwable {
        VcsLog log = e.getData(VcsLogDataKeys.VCS_LOG);
        // doUpdate already disables the action without a log; at perform time a missing log raises
        // an exception rather than opening the dialog.
        if (log == null) { throw new TalaException("No VcsLog found."); }
        String currentBranch = null;
        // If reading the current branch throws for any reason, the exception is swallowed and
        // currentBranch stays null, which is then passed to the dialog.
        try {
            if (currentBranch == null) {
                Optional<GitBranch> branchOp = VcsUtil.getGitCurrentBranch(e.getProject(), e.getProject().getBaseDir());
                currentBranch = branchOp.get().getName();
            }
        } catch (Throwable ex) {
        }

        List<VcsFullCommitDetails> selectedCommits = log.getSelectedDetails();
        if (selectedCommits.size() < 1) { throw new TalaException("No selected commits."); }
        // The full selection and the filtered revisions are both recorded in the supplied log
        // context.
        logContext.put("commits", selectedCommits);
        List<String> revisions = new ArrayList<>();
        // Uses the same filter as doUpdate, so merge commits are skipped and the revisions keep
        // the order returned by getSelectedDetails.
        for (VcsFullCommitDetails commitId : selectedCommits) {
            if (commitId.getParents().size() > 1) { continue; }
            revisions.add(((Hash) commitId.getId()).asString());
        }
        logContext.put("revisions", revisions);
        // doUpdate ensured every selected commit shares one root, so taking the first commit's
        // root path gives the same result as any other.
        String gitRootPath = selectedCommits.get(0).getRoot().getPath();
        List<GitRepository> repositories = MultiGitRepositoryUtil.getAllRepositories(e.getProject());
        // Picks the first project repository whose root path equals the commit root according to
        // Utils.equals; if none matches, the method throws below.
        Optional<GitRepository> gitRepositoryOp = repositories.stream().filter(x -> Utils.equals(x.getRoot().getPath(), gitRootPath))
                .findFirst();
        if (!gitRepositoryOp.isPresent()) { throw new TalaException("no root path found in git repository"); }
        // The dialog needs the remote URL of the matched repository, and an empty Optional aborts
        // with the "no app found" exception.
        Optional<String> repoUrlOp = GitRepositoryUtil.getGitUrl(gitRepositoryOp.get());
        if (!repoUrlOp.isPresent()) { throw new TalaException("no app found"); }

        TaskCallback callback = new TaskCallback() {

            @Override
            public void onCreateSuccess(TalaReviewTask task) {
                TalaNotification.toolWindow().info(e.getProject(), TalaResourceBundle.getString("Action.TalaTaskCreateWithCommits.SuccessNotification"));
                TalaTaskListWindow taskWindow =
                    TalaToolWindowService.getInstance(e.getProject()).getTalaTaskListWindow();
                if (taskWindow != null) {
                    taskWindow.refreshTaskList();
                }
            }

            @Override
            public void onCreateFail() {
                TalaNotification.toolWindow().warn(e.getProject(), TalaResourceBundle.getString("Action.TalaTaskCreateWithCommits.FailNotification"));
            }
        };

        // The revisions list holds at least one hash when doUpdate enabled the action, since
        // selections made only of merges are disabled there.
        TalaTaskCommitsEditDialog createReviewTaskDialog = new TalaTaskCommitsEditDialog(e.getProject(), repoUrlOp.get(), revisions, currentBranch, callback);
        // show blocks until the dialog closes; the creation result is delivered through the
        // callback rather than handled here.
        createReviewTaskDialog.show();
        if (createReviewTaskDialog.isOK()) {
        }
    }
}
