/*
 * Base for IDE actions that act on a selected review comment. doUpdate enables the action only
 * when the data context holds a comment under SELECTED_AONE_COMMENT and the
 * isAdditionalConditionMet hook accepts it. While performing, subclasses read that comment, or the
 * selected review, through getSelected and getSelectedReview. Both getters throw TalaException
 * when their key is absent, and GeneralDumbAwareAction logs that as a warning rather than an
 * error.
 */
package com.alibaba.tala.codeup.action.base;

import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * 需要选择评论的Action会继承这个类
 */
public abstract class AoneCommentSelectionSensitiveAction extends GeneralDumbAwareAction {

    public AoneCommentSelectionSensitiveAction(@Nullable String text) {
        super(text);
    }

    @Override
    public void doUpdate(AnActionEvent e, Map<String, Object> logContext) throws Throwable{
        DataContext dataContext = e.getDataContext();
        Object object = dataContext.getData(TalaDataKeys.SELECTED_AONE_COMMENT.getKey());
        if (object != null) {
            // The cast assumes anything stored under this key is an AoneComment; any other type
            // throws ClassCastException, which the base update logs as an error.
            AoneComment comment = (AoneComment) object;
            e.getPresentation().setEnabled(isAdditionalConditionMet(comment));
        } else {
            e.getPresentation().setEnabled(false);
        }
    }

    protected AoneComment getSelected(AnActionEvent e) {
        DataContext dataContext = e.getDataContext();
        Object object = dataContext.getData(TalaDataKeys.SELECTED_AONE_COMMENT.getKey());
        if (object != null) {
            AoneComment comment = (AoneComment) object;
            return comment;

        } else {
            // Throwing instead of returning null means subclasses never see a null comment, and
            // the base actionPerformed turns this into a warning log.
            throw new TalaException("No selected comment found.");
        }
    }

    protected AoneReview getSelectedReview(AnActionEvent e) {
        DataContext dataContext = e.getDataContext();
        Object object = dataContext.getData(TalaDataKeys.SELECTED_AONE_REVIEW.getKey());
        if (object != null) {
            AoneReview review = (AoneReview) object;
            return review;

        } else {
            // An absent review raises TalaException as well, so callers never receive null.
            throw new TalaException("No selected comment found.");
        }
    }


    /**
     * Default accepts every selected comment, so without an override the enabled state depends
     * only on whether a comment is selected.
     */
    protected boolean isAdditionalConditionMet(AoneComment aoneComment) {
        return true;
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

}
