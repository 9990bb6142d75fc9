/*
 * Opens the source file that a selected review comment points at, in the local Git repository that
 * matches the review's app. The selected comment and its review come from the selection-sensitive
 * base class. The review's detail URL is mapped to an app name, and the action throws
 * TalaException when no local repository is registered under that name. A comment without a new
 * path produces an "Unknown File" warning instead of navigation.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.AoneCommentSelectionSensitiveAction;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.util.FileUtil;
import com.alibaba.tala.codeup.util.MultiGitRepositoryUtil;
import com.alibaba.tala.codeup.util.RepositoryUrlUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;

import git4idea.repo.GitRepository;

import java.util.Map;
import java.util.function.Function;

public class AoneCommentJumpToSourceAction extends AoneCommentSelectionSensitiveAction {

    public AoneCommentJumpToSourceAction() {
        super(TalaResourceBundle.getString("ActionName.AoneCommentJumpToSource"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.AONE_COMMENT_JUMP_TO_SOURCE;
    }


    @Override
    public Logger getLogger() {
        return Logger.getInstance(getClass());
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(AnActionEvent e, Map<String, Object> logContext) throws Throwable {
        // Converts a line code such as abc_3_7 to 6: the third underscore-separated field, the
        // new-side line, minus one.
        Function<String, Integer> lineCodeAdapter = lineCode -> Integer.valueOf(lineCode.split("_")[2]) - 1;
        AoneComment selected = getSelected(e);
        AoneReview review = getSelectedReview(e);
        String app = RepositoryUrlUtil.extractAppFromVO(review.getDetailUrl());
        Map<String, GitRepository> allApps = MultiGitRepositoryUtil.getAllApps(e.getProject());
        if (!allApps.containsKey(app)) {
            throw new TalaException("no app found in local repositories");
        }
        // A blank new path means the comment has no file on the new side to open.
        if (Utils.isBlank(selected.getNewPath())) {
            TalaNotification.aoneToolWindow().warn(e.getProject(), "Unknown File");
        } else {
            // The path is prefixed with a slash, and the comment's line is passed as both the
            // start and the end of the range to locate in that repository.
            FileUtil.locate(e.getProject(), allApps.get(app), "/" + selected.getNewPath(), selected.getLine().intValue(), selected.getLine().intValue());
        }
    }
}
