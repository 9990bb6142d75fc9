/*
 * Decides whether the signed-in user's plan is billed by credits, and caches the answer per
 * project so UI code can ask often without blocking. The cache is one immutable State stored as
 * project user data. It is tagged with a key built from the auth status, so a login, logout or
 * organization change makes older answers stop matching. isCreditsUsage answers only from a loaded
 * cache and otherwise starts a background query and returns false until it finishes.
 * refreshAndIsCreditsUsage queries at once on the calling thread and overwrites the cache.
 */
package com.tordenix.intellij.cosy.ui.components;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.core.lsp.model.model.CreditUsageResult;
import com.intellij.ide.ActivityTracker;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import org.apache.commons.lang3.StringUtils;

public final class CreditsUsageAvailability {

    private static final String USAGE_TYPE_CREDITS = "credits";
    /**
     * Project user-data key under which the current State is stored; a null value means nothing is
     * cached.
     */
    private static final Key<State> STATE_KEY =
            Key.create("com.tordenix.intellij.cosy.credits.usage.availability");

    private CreditsUsageAvailability() {
    }

    /**
     * Exact, case-sensitive match against "credits"; a null or unknown type gives false.
     */
    public static boolean isCreditsUsageType(String usageType) {
        return USAGE_TYPE_CREDITS.equals(usageType);
    }

    /**
     * Non-blocking check: while a refresh is pending, or before the first one, this returns false.
     * It turns true only after the async result is stored and a later call sees it.
     */
    public static boolean isCreditsUsage(Project project, AuthStatus authStatus) {
        if (!isLoggedIn(authStatus)) {
            clear(project);
            return false;
        }

        String authKey = buildAuthKey(authStatus);
        State state = project.getUserData(STATE_KEY);
        // A cache is used only if it belongs to the same auth key and has finished loading; a
        // loading state keeps the old usage type but is not read here.
        if (state != null && authKey.equals(state.authKey) && state.loaded) {
            return isCreditsUsageType(state.usageType);
        }

        refreshAsync(project, authStatus);
        return false;
    }

    /**
     * Blocking variant that queries the language service on the caller's thread. A null service
     * returns false without touching the cache, while a logged-out status wipes it.
     */
    public static boolean refreshAndIsCreditsUsage(Project project, AuthStatus authStatus, LanguageWebSocketService languageService) {
        if (!isLoggedIn(authStatus)) {
            clear(project);
            return false;
        }
        if (languageService == null) {
            return false;
        }

        String authKey = buildAuthKey(authStatus);
        String usageType = getUsageType(languageService);
        project.putUserData(STATE_KEY, new State(authKey, usageType, false, true));
        return isCreditsUsageType(usageType);
    }

    /**
     * Runs the query on a pooled thread and stores the result back on the UI thread.
     */
    private static void refreshAsync(Project project, AuthStatus authStatus) {
        LanguageWebSocketService languageService = Cosy.INSTANCE.getLanguageService(project);
        if (languageService == null) {
            return;
        }

        String authKey = buildAuthKey(authStatus);
        State state = project.getUserData(STATE_KEY);
        // Skips a second request while one for the same auth key is already in flight.
        if (state != null && authKey.equals(state.authKey) && state.loading) {
            return;
        }

        // Marks the cache as loading and keeps any previous usage type, so repeated checks during
        // the query do not start duplicate work.
        project.putUserData(STATE_KEY, new State(authKey, state == null ? null : state.usageType, true, false));
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            String usageType = getUsageType(languageService);
            ApplicationManager.getApplication().invokeLater(() -> {
                // The project may have closed while the query ran, and its user data must not be
                // written then.
                if (project.isDisposed()) {
                    return;
                }
                // The result is stored under the auth key captured before the query. If the user
                // changed accounts meanwhile, the key no longer matches and the next check
                // refreshes again.
                project.putUserData(STATE_KEY, new State(authKey, usageType, false, true));
                // Signals the IDE's activity tracker so action and UI state get re-evaluated and
                // can pick up the new answer.
                ActivityTracker.getInstance().inc();
            });
        });
    }

    private static void clear(Project project) {
        project.putUserData(STATE_KEY, null);
    }

    /**
     * A null query result maps to a null usage type, which counts as not credits.
     */
    private static String getUsageType(LanguageWebSocketService languageService) {
        CreditUsageResult result = languageService.queryCreditUsage();
        return result == null ? null : result.getUsageType();
    }

    /**
     * The status is checked for null before it is compared with the LOGIN value.
     */
    private static boolean isLoggedIn(AuthStatus authStatus) {
        return authStatus != null
                && authStatus.getStatus() != null
                && authStatus.getStatus() == AuthStateEnum.LOGIN.getValue();
    }

    /**
     * Joins status, id, org id and user type with "|", with nulls turned into empty strings; for
     * status s, id u1, no org and type t the key is "s|u1||t". Logged-out statuses give an empty
     * key.
     */
    private static String buildAuthKey(AuthStatus authStatus) {
        if (!isLoggedIn(authStatus)) {
            return "";
        }
        return String.join("|",
                String.valueOf(authStatus.getStatus()),
                StringUtils.defaultString(authStatus.getId()),
                StringUtils.defaultString(authStatus.getOrgId()),
                StringUtils.defaultString(authStatus.getUserType()));
    }

    /**
     * Immutable snapshot: the shown code creates it either loading and not loaded, or loaded and
     * not loading.
     */
    private static final class State {
        private final String authKey;
        private final String usageType;
        private final boolean loading;
        private final boolean loaded;

        private State(String authKey, String usageType, boolean loading, boolean loaded) {
            this.authKey = authKey;
            this.usageType = usageType;
            this.loading = loading;
            this.loaded = loaded;
        }
    }
}
