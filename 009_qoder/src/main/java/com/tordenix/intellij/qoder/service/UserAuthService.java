/*
 * Contract for the application-wide login service: signing in and out per project, reading
 * authentication status, checking whether login is required, and reporting status changes.
 */
package com.tordenix.intellij.qoder.service;

import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.params.LoginParams;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public interface UserAuthService {
    /**
     * Resolves the implementation registered with the IntelliJ application service container, so
     * every project shares one instance.
     */
    static @NotNull UserAuthService getInstance() {
        return ApplicationManager.getApplication().getService(UserAuthService.class);
    }

    /**
     * 登录
     */
    void login(Project project, JComponent parentComponent);

    void login(Project project, JComponent parentComponent, LoginParams loginParams);

    void logout(Project project, JComponent callback);

    AuthStatus getState(Project project);

    boolean requireLogin(Project project);

    void authReport(AuthStatus authStatus);
}
