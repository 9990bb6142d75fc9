/*
 * Sign-in and sign-out run on a pooled thread against the project's language server, each waiting
 * at most TIMEOUT_SECONDS for its answer. Both start by resolving the language service through
 * getService, and they do nothing when it is missing. A failed or refused sign-in is shown as a
 * warning notification and also in the caller's label. authReport is the one place that stores a
 * status and pushes it to the open projects, and logout always ends by calling it.
 */
package com.tordenix.intellij.qoder.service.impl;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthLogoutResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.LoginStartResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.LoginParams;
import com.tordenix.intellij.qoder.service.UserAuthService;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.lang3.StringUtils;

/**
 * Signs in and out through the project's language server: a sign-in asks the server to start
 * one, opening the page it names in the browser; the server tells the result back as an auth
 * status, which is cached and announced to every open project.
 */
public class UserAuthServiceImpl implements UserAuthService {
    private static final Logger LOG = Logger.getInstance(UserAuthServiceImpl.class);

    /**
     * Applies to both the sign-in and the sign-out call; a slower answer throws a
     * TimeoutException, which is handled like any other failure.
     */
    private static final long TIMEOUT_SECONDS = 10L;

    @Override
    public void login(Project project, JComponent parentComponent) {
        // Delegates with the parameters built by the LoginParams factory method, so both overloads
        // share one path.
        login(project, parentComponent, LoginParams.fromAliyun());
    }

    @Override
    public void login(Project project, JComponent parentComponent, LoginParams loginParams) {
        LanguageWebSocketService service = getService(project);
        if (service == null) {
            return;
        }
        // The server call blocks, so it runs off the calling thread, and every label update below
        // is passed back through showLoginState.
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            LoginStartResult result = null;
            try {
                // Any exception, including a timeout, is only logged and leaves result null, which
                // the next check treats as a failure.
                result = service.getServer().getAuthService().login(loginParams).get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } catch (Exception e) {
                LOG.warn("login failed: " + e.getMessage());
            }
            if (result == null || !Boolean.TRUE.equals(result.getSuccess())) {
                // Shows the server's own error text when it sent one; otherwise the generic
                // localized failure message.
                String reason = result == null || StringUtils.isBlank(result.getErrorMessage())
                        ? I18NConstant.LOGIN_MSG_GET_FAILED : result.getErrorMessage();
                NotificationFactory.showWarnNotification(project, reason);
                showLoginState(parentComponent, reason);
                return;
            }
            if (StringUtils.isNotBlank(result.getLoginUrl())) {
                BrowserUtil.browse(result.getLoginUrl());
            }
            // Reads the status right away and shows it only when the user is already signed in;
            // otherwise the label keeps its text.
            AuthStatus status = LoginUtil.getAuthStatus(project);
            if (status.isLoggedIn()) {
                showLoginState(parentComponent, LoginUtil.getLoginStateText(status));
            }
        });
    }

    @Override
    public void logout(Project project, JComponent callback) {
        LanguageWebSocketService service = getService(project);
        if (service == null) {
            return;
        }
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            try {
                AuthLogoutResult result = service.getServer().getAuthService().logout().get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                // Only an explicit false counts as a refusal; a null success flag is not logged.
                if (result != null && Boolean.FALSE.equals(result.getSuccess())) {
                    LOG.warn("logout refused: " + result.getMessage());
                }
            } catch (Exception e) {
                LOG.warn("logout failed: " + e.getMessage());
            }
            // Runs after success, refusal or failure alike, so the open projects get whatever
            // status is read now.
            authReport(LoginUtil.getAuthStatus(project));
        });
    }

    @Override
    public AuthStatus getState(Project project) {
        return LoginUtil.getAuthStatus(project);
    }

    @Override
    public boolean requireLogin(Project project) {
        // The cached status is enough here, and a null status counts as signed out.
        AuthStatus status = LoginUtil.getAuthStatusCacheFirst(project);
        if (status != null && status.isLoggedIn()) {
            return false;
        }
        NotificationFactory.showWarnNotification(project, I18NConstant.LOGIN_MSG_REQUIRE_LOGIN);
        return true;
    }

    @Override
    public void authReport(AuthStatus authStatus) {
        // A null report is stored as NOT_LOGIN, so the projects are never given null.
        AuthStatus status = authStatus == null ? AuthStatus.NOT_LOGIN : authStatus;
        LoginUtil.setLoginResult(status);
        for (Project project : ProjectManager.getInstance().getOpenProjects()) {
            LoginUtil.updateAuthStatus(project, status, true);
        }
    }

    /**
     * Shows a sign-in's outcome in the label it was started from.
     */
    private static void showLoginState(JComponent parentComponent, String text) {
        if (parentComponent instanceof JLabel) {
            // This runs on the pooled thread, so the text change is queued on the event dispatch
            // thread, as Swing requires.
            ApplicationManager.getApplication().invokeLater(() -> ((JLabel) parentComponent).setText(text));
        }
    }

    private static LanguageWebSocketService getService(Project project) {
        if (project == null || !Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        return Cosy.INSTANCE.getLanguageService(project);
    }
}
