/*
 * Shows the login dialog and reacts to its outcome through a callback. On success the callback
 * greets the user by nickname in a tool-window notification and resets the reviewer and assignee
 * issue filters of the project. On failure it runs the login action again, so the dialog comes
 * back. The dialog calls the callback; this action only builds it and opens the dialog.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.callback.LoginCallback;
import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.alibaba.tala.codeup.model.wrapper.UserWrapper;
import com.alibaba.tala.codeup.ui.LoginDialog;
import com.alibaba.tala.codeup.util.ActionUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.Map;

public class LoginAction extends GeneralDumbAwareAction {
    public LoginAction() {
        super(TalaResourceBundle.getString("ActionName.Login"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.LOGIN;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(getClass());
    }

    @Override
    public boolean checkLogin() {
        //登录Action，不检查登录
        return true;
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(AnActionEvent e, Map<String, Object> logContext) throws Throwable {
        LoginCallback callback = new LoginCallback() {
            // The project is taken from the event when the callback is created and is used later
            // to reach that project's FilterService.
            private Project project = e.getProject();
            @Override
            public void onLoginSuccess(User user) {
                // toast success
                String nick = UserWrapper.of(user).getNick();
                TalaNotification.toolWindow().info(e.getProject(), "hi, " + nick);

                //reset isAssignee/reviewer filter
                FilterService.getInstance(project).getIssueFilters().reset(IssueFilterEnum.REVIEWER.name());
                FilterService.getInstance(project).getIssueFilters().reset(IssueFilterEnum.ASSIGNEE.name());
            }

            @Override
            public void onLoginFail() {
                // Runs the action registered under the login id with a copy of the original event,
                // so the retry sees the same project and context; as long as logins keep failing,
                // the dialog keeps reappearing.
                ActionUtil.executeAction(TalaDataKeys.LOGIN_ACTION_ID.getKey(), ActionUtil.cloneEvent(e));
            }
        };
        LoginDialog dialog = new LoginDialog(e.getProject(), callback);
        // showAndGet blocks until the modal dialog closes, and its boolean result is ignored
        // because the outcome arrives through the callback.
        dialog.showAndGet();
    }
}
