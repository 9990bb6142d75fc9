/*
 * Reloads the review list in the project's review tool window on demand, after checking toolkit
 * login the same way as the create action.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.core.AoneToolWindowService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.ui.task.AoneReviewListWindow;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Map;

public class AoneReviewRefreshListAction extends GeneralDumbAwareAction {
    public AoneReviewRefreshListAction() {
        super(TalaResourceBundle.getString("ActionName.AoneReviewRefreshList"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.AONE_REVIEW_REFRESH_LIST;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    @Override
    public boolean checkLogin() {
        // Login is checked and performed through the toolkit login helper.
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
        AoneToolWindowService service = AoneToolWindowService.getInstance(e.getProject());
        AoneReviewListWindow window = service.getAoneReviewListWindow();

        // The list window is looked up through the per-project service each time rather than
        // cached in the action.
        window.refreshReviewList();
    }
}
