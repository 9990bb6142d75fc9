/*
 * Menu action that starts sign-out through UserAuthService and takes its label from the resource
 * bundle.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.qoder.service.UserAuthService;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class AuthLogoutAction extends AnAction implements DumbAware, UpdateInBackground {

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();
        // The project comes straight from the event and can be null when no project is in context;
        // it is passed on as is, together with a null second argument.
        UserAuthService.getInstance().logout(project, null);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.CosyAuthLogoutAction.text");
        e.getPresentation().setText(text);
    }
}
