/*
 * Selects every entry in the revision panel of the review detail window that the action's data
 * context supplies. When no detail window is present, doActionPerformed does nothing. The login
 * check and the login step both go through the toolkit login helpers in LoginUtil, and the action
 * asks for its update on the EDT.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.ui.task.AoneReviewDetailWindow;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Map;

public class AoneReviewSelectAllAction extends GeneralDumbAwareAction {

    public AoneReviewSelectAllAction() {
        super(TalaResourceBundle.getString("ActionName.AoneReviewSelectAll"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.AONE_REVIEW_SELECT_ALL;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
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
        DataContext dataContext = e.getDataContext();
        // The data key yields the detail window only when the action is triggered from inside one;
        // elsewhere it is null.
        Object panel = dataContext.getData(TalaDataKeys.AONE_REVIEW_DETAIL_WINDOW.getKey());
        if (panel != null) {
            AoneReviewDetailWindow window = (AoneReviewDetailWindow) panel;
            // Selection is delegated to the revision panel; this action keeps no state of its own.
            window.getRevisionPanel().selectAll();
        }
    }
}
