/*
 * Creates a new code review from the IDE by collecting the project's Git repositories and handing
 * them to the review edit dialog in create mode. Each repository is keyed by the group and project
 * path parsed from its remote URL, and repositories that yield no usable path are dropped. The
 * dialog reports back through a callback that records the outcome under the invocation's trace id,
 * shows a notification, and refreshes the review list window and any open detail window. The trace
 * id field is assigned before the dialog opens, so the callback always reads the id of the run
 * that opened it.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.callback.AoneReviewCallback;
import com.alibaba.tala.codeup.core.AoneToolWindowService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.entity.RepositoryUrl;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.ui.task.AoneReviewDetailWindow;
import com.alibaba.tala.codeup.ui.task.AoneReviewEditDialog;
import com.alibaba.tala.codeup.ui.task.AoneReviewListWindow;
import com.alibaba.tala.codeup.util.GitRepositoryUtil;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.alibaba.tala.codeup.util.MultiGitRepositoryUtil;
import com.alibaba.tala.codeup.util.RepositoryUrlUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import git4idea.repo.GitRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class AoneReviewCreateAction extends GeneralDumbAwareAction {
    /**
     * Shared with the anonymous callback through AoneReviewCreateAction.this, and overwritten on
     * every run just before the dialog is shown.
     */
    String traceId;

    public AoneReviewCreateAction() {
        super(TalaResourceBundle.getString("ActionName.AoneReviewCreate"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.AONE_REVIEW_CREATE;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    /**
     * Login is checked and performed through the toolkit login helper.
     */
    @Override
    public boolean checkLogin() {
        return LoginUtil.checkToolkitLogin();
    }

    @Override
    public void login(AnActionEvent e) {
        LoginUtil.toolkitLogin();
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        // Update checks for this action run on the event dispatch thread.
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(AnActionEvent e, Map<String, Object> logContext) throws Throwable {
        Project project = e.getProject();

        // Success and failure both end by refreshing the list window and the optional detail
        // window, so the UI is reloaded whatever the outcome.
        AoneReviewCallback callback = new AoneReviewCallback() {

            @Override
            public void onCreateSuccess(AoneReview review) {
                PluginUtils.statDeployEnd(true, "create succeed",
                    new REvent(EventTypeEnum.AONE_REVIEW_CREATE, AoneReviewCreateAction.this.traceId, EventDomainEnum.CODEUP_CR.name()));
                TalaNotification.aoneToolWindow().info(project, TalaResourceBundle.getString("General.SuccessNotification"));
                AoneToolWindowService service = AoneToolWindowService.getInstance(project);
                AoneReviewListWindow window = service.getAoneReviewListWindow();
                window.refreshReviewList();

                // The detail window is present in the data context only when the action was fired
                // from it; otherwise the lookup returns null and only the list is refreshed.
                AoneReviewDetailWindow win = (AoneReviewDetailWindow) e.getDataContext().getData(TalaDataKeys.AONE_REVIEW_DETAIL_WINDOW.getKey());
                if (win != null) {
                    win.refresh();
                }

            }

            @Override
            public void onCreateFail(String message) {
                PluginUtils.statDeployEnd(false, message,
                    new REvent(EventTypeEnum.AONE_REVIEW_CREATE, AoneReviewCreateAction.this.traceId, EventDomainEnum.CODEUP_CR.name()));
                TalaNotification.aoneToolWindow().error(project, TalaResourceBundle.getString("General.FailedNotification") + message);
                AoneToolWindowService service = AoneToolWindowService.getInstance(project);
                AoneReviewListWindow window = service.getAoneReviewListWindow();
                window.refreshReviewList();

                AoneReviewDetailWindow win = (AoneReviewDetailWindow) e.getDataContext().getData(TalaDataKeys.AONE_REVIEW_DETAIL_WINDOW.getKey());
                if (win != null) {
                    win.refresh();
                }

            }
        };

        Map<String, GitRepository> repositoriesCandidates = MultiGitRepositoryUtil.getAllApps(project);
        // With no candidate repositories, the user sees a Git error and the thrown exception stops
        // the action before any dialog opens.
        if (Utils.isEmpty(repositoriesCandidates)) {
            TalaNotification.aoneToolWindow().error(e.getProject(), TalaResourceBundle.getString("General.GitException"));
            throw new TalaException("empty repositoriesCandidates");
        }
        Map<String, GitRepository> repositories = new HashMap<>();
        // Candidates with no remote URL, or whose URL does not parse into a non-blank project, are
        // skipped without notice.
        for (Map.Entry<String, GitRepository> repositoryCandidate : repositoriesCandidates.entrySet()) {
            Optional<String> urlOp = GitRepositoryUtil.getGitUrl(repositoryCandidate.getValue());
            if (!urlOp.isPresent()) {
                continue;
            }
            RepositoryUrl repo = RepositoryUrlUtil.toBO(urlOp.get());
            if (repo == null || !Utils.isNotBlank(repo.getProject())) {
                continue;
            }
            // Example: group "team" and project "demo.git" give the key "team/demo"; a blank group
            // gives just "demo". If two repositories produce the same key, the later put replaces
            // the earlier one.
            String leadingGroup = Utils.isBlank(repo.getGroup()) ? "" : (repo.getGroup() + "/");
            repositories.put(leadingGroup + repo.getProject().replace(".git", ""), repositoryCandidate.getValue());
        }
        // Checked again because every candidate may have been skipped above.
        if (Utils.isEmpty(repositories)) {
            TalaNotification.aoneToolWindow().error(e.getProject(), TalaResourceBundle.getString("General.GitException"));
            throw new TalaException("empty repositories");
        }
        logContext.put("repo", repositories);

        traceId = PluginUtils.generateTraceId(EventTypeEnum.AONE_REVIEW_CREATE);

        AoneReviewEditDialog dialog = new AoneReviewEditDialog(
                e.getProject(),
                AoneReviewEditDialog.Mode.CREATE,
                repositories,
                callback,
                traceId
        );
        // The modal dialog blocks here and its result is ignored; the outcome arrives only through
        // the callback.
        dialog.showAndGet();
    }
}
