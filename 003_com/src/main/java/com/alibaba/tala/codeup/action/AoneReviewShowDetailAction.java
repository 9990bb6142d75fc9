/*
 * Opens a detail tab for the selected review in the plugin's tool window, after checking that the
 * local workspace can show it. The app name taken from the review's detail URL must match a key in
 * the map of local Git repositories. The review's source and target branches must then both exist
 * as origin remote branches of that repository. Each failed check shows a notification and throws
 * a TalaException, and a failed app match also records an AONE_REPO_NOT_MATCH event. Only after
 * all checks pass is an AoneReviewDetailWindow built and shown as a closable, selected, focused
 * tab that replaces any earlier tab for the same review id.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.AoneReviewSelectionSensitiveAction;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.enums.AoneReviewViewEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.ui.task.AoneReviewDetailWindow;
import com.alibaba.tala.codeup.util.GitRepositoryUtil;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.alibaba.tala.codeup.util.MultiGitRepositoryUtil;
import com.alibaba.tala.codeup.util.RepositoryUrlUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.RDataHelper;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.core.TraceTypeEnum;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;

import git4idea.repo.GitRepository;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

public class AoneReviewShowDetailAction extends AoneReviewSelectionSensitiveAction {

    public AoneReviewShowDetailAction() {
        super(TalaResourceBundle.getString("ActionName.AoneReviewShowDetail"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.AONE_REVIEW_SHOW_DETAIL;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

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
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(AnActionEvent e, Map<String, Object> logContext) throws Throwable {
        Project project = e.getProject();
        Pair<AoneReviewViewEnum, Optional<AoneReview>> pair = getSelected(e);

        // With no selected review the action returns quietly, without a notification or an
        // exception.
        if (!pair.second.isPresent()) {
            return;
        }

        logContext.put("AoneReviewPair", pair);

        // check whether app match and branch exists
        String remoteApp = RepositoryUrlUtil.extractAppFromVO(pair.getSecond().get().getDetailUrl());

        // Local repositories are keyed by app name and are also put into logContext next to the
        // selection.
        Map<String, GitRepository> repositories = MultiGitRepositoryUtil.getAllApps(project);
        logContext.put("localRepositories", repositories);

        Map.Entry<String, GitRepository> targetRepositoryEntry = null;
        // The first key equal to the remote app wins, and the loop stops there.
        for (Map.Entry<String, GitRepository> entry : repositories.entrySet()) {
            if (Utils.equals(entry.getKey(), remoteApp)) {
                targetRepositoryEntry = entry;
                break;
            }
        }
        // When no local app matches, the user gets a warning, a separate event is recorded with
        // its own trace id, and the exception stops the action before any tab is touched.
        if (targetRepositoryEntry == null) {
            String warnMessage = TalaResourceBundle.getStringByParms("Action.AoneReviewShowDetailAction.NotMatch", remoteApp);
            TalaNotification.toolWindow().warn(project, warnMessage);
            RDataHelper.getInstance().addREvent(REvent.builder().domain(EventDomainEnum.CODEUP_CR.name()).eventType(EventTypeEnum.AONE_REPO_NOT_MATCH).traceType(TraceTypeEnum.NORMAL).traceId(PluginUtils.generateTraceId(EventTypeEnum.AONE_REPO_NOT_MATCH)).build());
            throw new TalaException("app does not match");
        }

        Collection<String> remoteBranches = GitRepositoryUtil.getGitRemoteBranches(targetRepositoryEntry.getValue());
        // Branches are compared as "origin/" plus the branch name; for example, a source branch
        // feature/x must appear as origin/feature/x among the remote branches.
        if (!remoteBranches.contains("origin/" + pair.getSecond().get().getSourceBranch())) {
            String warnMessage = TalaResourceBundle.getStringByParms("Action.AoneReviewShowDetailAction.NoBranch", "origin/" + pair.getSecond().get().getSourceBranch());
            // Missing branches are reported as errors through aoneToolWindow, while the app
            // mismatch above is a warning through toolWindow.
            TalaNotification.aoneToolWindow().error(project, warnMessage);
            throw new TalaException("source branch not found");
        }

        // The target branch is checked only after the source branch passes, so at most one
        // missing-branch message is shown.
        if (!remoteBranches.contains("origin/" + pair.getSecond().get().getTargetBranch())) {
            String warnMessage = TalaResourceBundle.getStringByParms("Action.AoneReviewShowDetailAction.NoBranch", "origin/" + pair.getSecond().get().getTargetBranch());
            TalaNotification.aoneToolWindow().error(project, warnMessage);
            throw new TalaException("target branch not found");
        }


        // The window is built from the selected review and the view it was selected in.
        AoneReviewDetailWindow detailWindow = new AoneReviewDetailWindow(e.getProject(), pair.getSecond().get(), pair.getFirst());

        ToolWindow toolWindow = ToolWindowManager.getInstance(e.getProject()).getToolWindow(TalaDataKeys.TALA_FOR_AONE_TOOL_WINDOW_ID.getKey());
        ContentManager manager = toolWindow.getContentManager();
        // The tab title is the localized prefix plus the review id, and it doubles as the lookup
        // key; an existing tab for review 123 is found by that same prefix followed by 123.
        Content found = manager.findContent(TalaResourceBundle.getString("DisplayName.ReviewDetail") + pair.getSecond().get().getId());
        if (found != null) {
            // The old tab is removed and disposed, so reopening the same review replaces its tab
            // instead of adding a duplicate.
            manager.removeContent(found, true);
        }
        // 添加内容
        Content content = ContentFactory.SERVICE.getInstance().createContent(detailWindow, TalaResourceBundle.getString("DisplayName.ReviewDetail") + pair.getSecond().get().getId(), false);
        // The new tab can be closed by the user, and it becomes the selected tab before focus is
        // requested.
        content.setCloseable(true);
        manager.addContent(content);
        manager.setSelectedContent(content);
        // 显示在最前面
        manager.requestFocus(content, true);
    }

}
