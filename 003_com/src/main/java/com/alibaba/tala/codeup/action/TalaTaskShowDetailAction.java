/*
 * Opens a detail tab in the tool window for the selected review task. It finds the local Git
 * repository for the task's app and removes any tab already open for the same task id. It then
 * builds commit lists in a way that depends on the task type (branch compare, explicit commits or
 * revision compare) and adds a closeable tab, which it selects and focuses. When revisions or
 * branches are missing locally, it posts a project notification whose action expires the
 * notification and runs the IDE's Vcs.UpdateProject with a cloned event. The selection and the
 * repository lookup are recorded in the context map that the base class passes in.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.TalaTaskSelectionSensitiveAction;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.Commit;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskTypeEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskViewEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.ui.legend.TalaReviewTaskDetailsPanel;
import com.alibaba.tala.codeup.util.ActionUtil;
import com.alibaba.tala.codeup.util.MultiGitRepositoryUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.alibaba.tala.codeup.util.VcsUtil;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import org.jetbrains.annotations.NotNull;

import git4idea.GitCommit;
import git4idea.changes.GitChangeUtils;
import git4idea.changes.GitCommittedChangeList;
import git4idea.repo.GitRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class TalaTaskShowDetailAction extends TalaTaskSelectionSensitiveAction {

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    public TalaTaskShowDetailAction() {
        super(TalaResourceBundle.getString("ActionName.TalaTaskShowDetail"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.TALA_TASK_SHOW_DETAIL;
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(@NotNull AnActionEvent e, @NotNull Map<String, Object> context) throws Throwable {

        // The first element is the view the task was selected in, which is handed on to the detail
        // panel. The second element is the optional task.
        Pair<TalaReviewTaskViewEnum, Optional<TalaReviewTask>> selected = getSelected(e);
        context.put("selectedTask", selected);

        // An empty selection aborts with a TalaException before anything in the tool window
        // changes.
        if (!selected.second.isPresent()) {
            throw new TalaException("No task selected.");
        }

        TalaReviewTask result = selected.second.get();
        // Replaces the pair stored under the same key with the resolved task itself.
        context.put("selectedTask", result);

        String taskApp = result.getApp();
        Optional<GitRepository> repositoryOp = MultiGitRepositoryUtil.getRepositoryByApp(e.getProject(), taskApp);
        context.put("repositoryOp", repositoryOp);

        // Commit lookups need the repository root. When no repository matches the task's app, the
        // user is warned in the tool window and the action aborts.
        if (!repositoryOp.isPresent()) {
            TalaNotification.toolWindow().warn(e.getProject(), TalaResourceBundle.getString("UI.TaskDetailPanel.WrongProjectNotification"));
            throw new TalaException("app does not match");
        }

        ToolWindow toolWindow = ToolWindowManager.getInstance(e.getProject())
                .getToolWindow(TalaDataKeys.getTalaToolWin(e.getProject()).getKey());
        ContentManager manager = toolWindow.getContentManager();
        Content found = manager.findContent(TalaResourceBundle.getString("UI.TalaToolWindow.TaskDetailTabName") + result.getId());
        if (found != null) {
            // The second argument disposes the removed content rather than just detaching it.
            manager.removeContent(found, true);
        }

        TalaReviewTaskDetailsPanel detail = null;
        // Dispatch compares the task's type code with each enum code. Any code that is not listed
        // falls through to the final branch and throws.
        if (TalaReviewTaskTypeEnum.BRANCH_COMPARE.getCode().equals(result.getType())) {
            Pair<List<Commit>, List<Commit>> pair = getCommitListFromBranches(e, result, repositoryOp.get());
            // Branch-compare tasks pass both commit lists to the panel.
            detail = new TalaReviewTaskDetailsPanel(e.getProject(), selected.getFirst(), result, pair.getFirst(), pair.getSecond());
        }
        else if (TalaReviewTaskTypeEnum.COMMITS.getCode().equals(result.getType())) {
            List<Commit> commits = getCommitListFromCommits(e, result, repositoryOp.get());
            // Commit tasks get a single list, built from the task's explicit revision ids.
            detail = new TalaReviewTaskDetailsPanel(e.getProject(), selected.getFirst(), result, commits);
        }
        else if (TalaReviewTaskTypeEnum.REVISION_COMPARE.getCode().equals(result.getType())) {
            // 仅展示sourceCommits，不展示targetCommits
            Pair<List<Commit>, List<Commit>> pair = getCommitListFromBranches(e, result, repositoryOp.get());
            detail = new TalaReviewTaskDetailsPanel(e.getProject(), selected.getFirst(), result, pair.getSecond());
        }
        else {
            // Aborts for any type code not handled above; no new tab is created.
            throw new TalaException("unsupported task type");
        }
        // The third argument marks the content as not lockable. Closing is enabled on the next
        // line so the user can dismiss the tab.
        Content content = ContentFactory.SERVICE.getInstance().createContent(detail, TalaResourceBundle.getString("UI.TalaToolWindow.TaskDetailTabName") + result.getId(), false);
        content.setCloseable(true);
        manager.addContent(content);
        manager.setSelectedContent(content);
        // Focus is requested after the tab is added and selected, so keyboard input goes to the
        // new detail panel.
        manager.requestFocus(content, true);
    }

    /**
     * Loads each revision id from the task at the repository root and keeps the task's order. A
     * revision that returns null or throws is logged and skipped, so the result can be shorter
     * than the revision list. For example, three ids with one missing give two commits and one
     * warning.
     */
    private List<Commit> getCommitListFromCommits(AnActionEvent e, TalaReviewTask talaReviewTask, GitRepository repo) {
        List<Commit> list = new ArrayList<>();
        List<String> revisions = talaReviewTask.getRevisions();
        // Maps a change list to Commit. The changes are copied into a new ArrayList rather than
        // referenced.
        Function<GitCommittedChangeList, Commit> convert = x -> Commit.builder()
                .revision(x.getRevisionNumber().asString())
                .subject(x.getName())
                .comment(x.getComment())
                .committerName(x.getCommitterName())
                .changes(new ArrayList<>(x.getChanges()))
                .commitTime(x.getCommitDate())
                .build();
        // Set by any failed revision, so a single notification is posted after the loop however
        // many revisions are missing.
        boolean missingRevisions = false;
        for (String commitId : revisions) {
            GitCommittedChangeList changeList = null;
            try {
                changeList = GitChangeUtils.getRevisionChanges(e.getProject(), repo.getRoot(), commitId, false, false, false);
                if (changeList != null) {
                    list.add(convert.apply(changeList));
                } else {
                    logger.warn("No changes found for revision " + commitId + " in task " + talaReviewTask.getId());
                    missingRevisions = true;
                }
            }
            catch (Exception ex) {
                logger.warn("ChangeList fetching error", ex);
                missingRevisions = true;
            }
        }

        if (missingRevisions) {
            String message = TalaResourceBundle.getString("Action.TalaTaskShowDetail.MissingRevisionsNotification");
            // The notification's action expires the notification and then runs Vcs.UpdateProject
            // with a clone of this event.
            TalaNotification.project().warn(e.getProject(), (notification, event) -> {
                notification.expire();
                ActionUtil.executeAction("Vcs.UpdateProject", ActionUtil.cloneEvent(e));
            }, message);
        }

        return list;
    }

    /**
     * Returns the two commit lists from the branch diff as a pair, in the order VcsUtil gives
     * them, with commits that carry no changes removed.
     */
    private Pair<List<Commit>, List<Commit>> getCommitListFromBranches(AnActionEvent e, TalaReviewTask task, GitRepository repo) {
        if (repo == null) {
            throw new TalaException("no repository found");
        }

        Pair<List<GitCommit>, List<GitCommit>> commitPair;
        try {
            // A failure here is fatal. The user gets the update-project notification, and the
            // exception is rethrown wrapped, so no detail tab is built.
            commitPair = VcsUtil.getBranchDiffCommits(e.getProject(), repo, task.getSourceBranch(), task.getTargetBranch());
        }
        catch (Exception ex) {
            String message = TalaResourceBundle.getString("Action.TalaTaskShowDetail.MissingBranchesNotification");
            TalaNotification.project().warn(e.getProject(), (notification, event) -> {
                notification.expire();
                ActionUtil.executeAction("Vcs.UpdateProject", ActionUtil.cloneEvent(e));
            }, message);
            throw new TalaException("getBranchDiffCommits error", ex);
        }

        try {
            // Optional check that the task's recorded source-branch head exists locally. If it is
            // missing, the user is warned but the lists are still built. Errors here are only
            // logged.
            if (Utils.isNotBlank(task.getSourceBranchLatestRevision())) {
                GitCommittedChangeList changes = GitChangeUtils.getRevisionChanges(e.getProject(), repo.getRoot(), task.getSourceBranchLatestRevision(), false, false, false);
                if (changes == null) {
                    String message = TalaResourceBundle.getString("Action.TalaTaskShowDetail.MissingRevisionsNotification");
                    TalaNotification.project().warn(e.getProject(), (notification, event) -> {
                        notification.expire();
                        ActionUtil.executeAction("Vcs.UpdateProject", ActionUtil.cloneEvent(e));
                    }, message);
                }
            }
        }
        catch (Exception ex) {
            logger.warn("error when checking source branch latest revision", ex);
        }

        // Uses the author's name as committerName, and passes the commit time to Date, which reads
        // it as epoch milliseconds.
        Function<GitCommit, Commit> convert = x -> Commit.builder()
                .revision(x.getId().asString())
                .subject(x.getSubject())
                .comment(x.getFullMessage())
                .committerName(x.getAuthor().getName())
                .changes(new ArrayList<>(x.getChanges()))
                .commitTime(new Date(x.getCommitTime()))
                .build();

        // A null list becomes empty, and commits whose changes are null or empty are filtered out.
        // For example, three commits where one has zero changes yield two entries.
        List<Commit> first = new ArrayList<>();
        if (commitPair.getFirst() != null) {
            first = commitPair.getFirst().stream()
                .filter(x -> x.getChanges() != null && x.getChanges().size() != 0)
                .map(convert)
                .collect(Collectors.toList());
        }
        List<Commit> second = new ArrayList<>();
        if (commitPair.getSecond() != null) {
            second = commitPair.getSecond().stream()
                .filter(x -> x.getChanges() != null && x.getChanges().size() != 0)
                .map(convert)
                .collect(Collectors.toList());
        }
        return Pair.create(first, second);
    }
}
