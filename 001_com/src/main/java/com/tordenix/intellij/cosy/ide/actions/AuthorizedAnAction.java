package com.tordenix.intellij.cosy.ide.actions;

import com.tordenix.intellij.qoder.service.UserAuthService;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * An action that runs only for a signed-in user: without a project nothing happens, and when a
 * login is required the user is asked to log in instead.
 */
public abstract class AuthorizedAnAction extends AnAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null || UserAuthService.getInstance().requireLogin(project)) {
            return;
        }
        doActionPerformed(e, project);
    }

    public abstract void doActionPerformed(@NotNull AnActionEvent e, @NotNull Project project);
}
