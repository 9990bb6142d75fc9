/*
 * Opens the user feedback dialog, passing the dialog's creation to LoginUtil.loginAndDo as a
 * callback so that the login step comes first.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.ui.UserFeedbackDialog;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

public class UserFeedbackAction extends GeneralDumbAwareAction {

    public UserFeedbackAction() {
        super(TalaResourceBundle.getString("ActionName.UserFeedback"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.FEEDBACK;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(@NotNull AnActionEvent e, @NotNull Map<String, Object> context) throws Throwable {
        // The project is captured before the lambda because the dialog is built only when the
        // callback runs.
        Project project = e.getProject();
        // The dialog is constructed inside the callback, so no dialog exists unless loginAndDo
        // invokes it.
        LoginUtil.loginAndDo(e, () -> new UserFeedbackDialog(project).show());
    }
}
