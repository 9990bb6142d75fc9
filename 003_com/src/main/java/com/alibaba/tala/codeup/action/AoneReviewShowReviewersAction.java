/*
 * Acts as a toolbar label whose text is the localized reviewers caption. The constructor sets
 * zero-size icons for both the enabled and disabled states, and displayTextInToolbar returns true,
 * so only the caption is drawn. doActionPerformed has an empty body, so triggering the action does
 * no work of its own beyond what the base class does.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.ui.EmptyIcon;

import java.util.Map;

public class AoneReviewShowReviewersAction extends GeneralDumbAwareAction {

    public AoneReviewShowReviewersAction() {
        super(TalaResourceBundle.getString("General.ReviewersWithColon"));
        // A zero-size icon is set for the normal and the disabled state alike, so no icon is drawn
        // in either case.
        this.getTemplatePresentation().setIcon(EmptyIcon.ICON_0);
        this.getTemplatePresentation().setDisabledIcon(EmptyIcon.ICON_0);
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.AONE_REVIEW_SHOW_REVIEWERS;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    @Override
    public boolean displayTextInToolbar() {
        return true;
    }

    @Override
    public boolean checkLogin() {
        // Login state is read from the toolkit login helper; login below starts the toolkit login
        // when that check fails.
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
    }
}
