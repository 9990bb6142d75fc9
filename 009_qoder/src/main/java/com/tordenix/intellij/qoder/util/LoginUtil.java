package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthUserTypeEnum;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.config.AuthOrgItem;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLoginNotifier;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.apache.commons.lang3.StringUtils;

/**
 * The signed-in user: read from the language server, cached on the application and announced on
 * the AuthLoginNotifier topic when it changes.
 */
public final class LoginUtil {
    private static final long AUTH_STATUS_TIMEOUT = 3000L;

    private LoginUtil() {
    }

    /**
     * Asks the language server; falls back to the cached status, or to not signed in, when it
     * does not answer.
     */
    public static AuthStatus getAuthStatus(Project project) {
        LanguageWebSocketService service = project == null ? null : Cosy.INSTANCE.getLanguageService(project);
        AuthStatus status = service == null || !service.isSessionOpen() ? null : service.authStatus(AUTH_STATUS_TIMEOUT);
        if (status == null) {
            return getAuthStatusOrNotLogin();
        }
        setLoginResult(status);
        return status;
    }

    /**
     * The cached status, asking the language server only when nothing is cached yet.
     */
    public static AuthStatus getAuthStatusCacheFirst(Project project) {
        AuthStatus cached = getCachedAuthStatus(project);
        return cached != null ? cached : getAuthStatus(project);
    }

    public static AuthStatus getCachedAuthStatus(Project project) {
        return CosyCacheKeys.KEY_AUTH_STATUS.get(ApplicationManager.getApplication());
    }

    public static void setLoginResult(AuthStatus status) {
        CosyCacheKeys.KEY_AUTH_STATUS.set(ApplicationManager.getApplication(), status);
    }

    /**
     * Caches the status and, when notify is set, tells the project's listeners.
     */
    public static void updateAuthStatus(Project project, AuthStatus status, boolean notify) {
        setLoginResult(status);
        if (notify && project != null && !project.isDisposed()) {
            ApplicationManager.getApplication().invokeLater(() -> project.getMessageBus()
                    .syncPublisher(AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION).notifyLoginAuth(status));
        }
    }

    /**
     * Tells every open project's listeners of the cached status.
     */
    public static void notifyAuthLogin() {
        AuthStatus status = getAuthStatusOrNotLogin();
        for (Project project : ProjectManager.getInstance().getOpenProjects()) {
            updateAuthStatus(project, status, true);
        }
    }

    /**
     * The settings page's sign-in state: the signed-in user's name, or not signed in.
     */
    public static String getLoginStateText(AuthStatus status) {
        return status != null && status.isLoggedIn()
                ? CosyBundle.message("settings.login.account.tips.state.logged.in", status.getName())
                : CosyBundle.message("settings.login.account.tips.state.not.logged.in");
    }

    public static boolean isPersonalUser(AuthStatus status) {
        return status == null || StringUtils.isBlank(status.getOrgId());
    }

    /**
     * The identities of the signed-in user: the organization when there is one, else the user.
     */
    public static List<AuthOrgItem> getOrgItems(Project project, AuthStatus status) {
        List<AuthOrgItem> items = new ArrayList<>();
        if (status == null || !status.isLoggedIn()) {
            return items;
        }
        if (isPersonalUser(status)) {
            items.add(new AuthOrgItem(status.getId(), null, status.getName(), "personal"));
        } else {
            items.add(new AuthOrgItem(status.getId(), status.getOrgId(), status.getOrgName(), "org"));
        }
        return items;
    }

    /**
     * The edition icon shown beside the user's name.
     */
    public static Icon getProfilerIcon(Project project, AuthStatus status) {
        String userType = status == null ? null : status.getUserType();
        if (AuthUserTypeEnum.UserTypeEnterpriseDedicated.getUserType().equals(userType)) {
            return QoderIcons.EnterpriseDedicatedLoginIcon;
        }
        if (AuthUserTypeEnum.UserTypeEnterpriseStandard.getUserType().equals(userType)) {
            return QoderIcons.EnterpriseStandardLoginIcon;
        }
        return QoderIcons.IndividualBasicLoginIcon;
    }

    private static AuthStatus getAuthStatusOrNotLogin() {
        AuthStatus cached = CosyCacheKeys.KEY_AUTH_STATUS.get(ApplicationManager.getApplication());
        return cached != null ? cached : AuthStatus.NOT_LOGIN;
    }
}
