/*
 * Opens the review edit dialog in edit mode for the review selected in the tool window. The
 * repository map passed to the dialog is built from the review's detail URL and holds one entry
 * whose Git repository is null, so no local repository is involved. Outcomes come back through a
 * callback that records them under the trace id, notifies the user and reloads the list and any
 * open detail window.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.AoneReviewSelectionSensitiveAction;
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
import com.alibaba.tala.codeup.util.RepositoryUrlUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import git4idea.repo.GitRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class AoneReviewEditAction extends AoneReviewSelectionSensitiveAction {
    /**
     * Read by the callback through AoneReviewEditAction.this; reassigned on every run before the
     * dialog opens.
     */
    String traceId;

    public AoneReviewEditAction() {
        super(TalaResourceBundle.getString("ActionName.AoneReviewEdit"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.AONE_REVIEW_EDIT;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    @Override
    public void doActionPerformed(AnActionEvent e, Map<String, Object> logContext) throws Throwable {
        // The second element of the selection pair holds the review; an empty selection aborts the
        // action with an exception and no dialog.
        Optional<AoneReview> aoneReviewOp = getSelected(e).second;
        if (!aoneReviewOp.isPresent()) {
            throw new TalaException("no selected review");
        }
        AoneReviewCallback callback = new AoneReviewCallback() {
            // The project is captured once, when the callback is built, and reused by both outcome
            // handlers.
            private Project project = e.getProject();

            @Override
            public void onEditSuccess(AoneReview review) {
                PluginUtils.statDeployEnd(true, "edit succeed", new REvent(EventTypeEnum.AONE_REVIEW_EDIT, AoneReviewEditAction.this.traceId, EventDomainEnum.CODEUP_CR.name()));
                TalaNotification.toolWindow().info(project,TalaResourceBundle.getString("General.SuccessNotification"));

                AoneToolWindowService service = AoneToolWindowService.getInstance(project);
                AoneReviewListWindow window = service.getAoneReviewListWindow();
                window.refreshReviewList();

                // Null when the action was not fired from a detail window, so the refresh is
                // skipped.
                AoneReviewDetailWindow win = (AoneReviewDetailWindow) e.getDataContext().getData(TalaDataKeys.AONE_REVIEW_DETAIL_WINDOW.getKey());
                if (win != null) {
                    win.refresh();
                }

            }

            @Override
            public void onEditFail(String message) {
                PluginUtils.statDeployEnd(false, message, new REvent(EventTypeEnum.AONE_REVIEW_EDIT, AoneReviewEditAction.this.traceId, EventDomainEnum.CODEUP_CR.name()));
                TalaNotification.toolWindow().error(project,TalaResourceBundle.getString("General.FailedNotification")+ message);

                AoneToolWindowService service = AoneToolWindowService.getInstance(project);
                AoneReviewListWindow window = service.getAoneReviewListWindow();
                window.refreshReviewList();

                AoneReviewDetailWindow win = (AoneReviewDetailWindow) e.getDataContext().getData(TalaDataKeys.AONE_REVIEW_DETAIL_WINDOW.getKey());
                if (win != null) {
                    win.refresh();
                }

            }
        };

        // The review's detail URL is parsed rather than a local remote; a null result or blank
        // project shows a Git error and aborts.
        RepositoryUrl repo = RepositoryUrlUtil.toBO(aoneReviewOp.get().getDetailUrl());
        if (repo == null || Utils.isBlank(repo.getProject())) {
            TalaNotification.aoneToolWindow().error(e.getProject(), TalaResourceBundle.getString("General.GitException"));
            throw new TalaException("null repositoryUrl");
        }
        Map<String, GitRepository> repositories = new HashMap<>();
        // Unlike creation, only the project part forms the key, with ".git" removed: "demo.git"
        // becomes "demo". The group is not used.
        repositories.put(repo.getProject().replace(".git", ""), null);
        // The parsed URL object is logged here, not the map.
        logContext.put("repo", repo);
        traceId = PluginUtils.generateTraceId(EventTypeEnum.AONE_REVIEW_EDIT);
        AoneReviewEditDialog dialog = new AoneReviewEditDialog(
                e.getProject(),
                AoneReviewEditDialog.Mode.EDIT,
                aoneReviewOp.get(),
                repositories,
                callback,
                traceId
        );
        // The dialog's return value is ignored; results arrive through the callback.
        dialog.showAndGet();
    }
}
