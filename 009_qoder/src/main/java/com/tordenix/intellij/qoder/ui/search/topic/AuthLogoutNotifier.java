/*
 * Message-bus topic that delivers an AuthStatus to subscribers when a publisher reports a logout
 * through notifyLogout.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.intellij.util.messages.Topic;

public interface AuthLogoutNotifier {
    Topic<AuthLogoutNotifier> AUTH_LOGOUT_NOTIFICATION = Topic.create("Auth Logout Notifier", AuthLogoutNotifier.class);

    void notifyLogout(AuthStatus status);
}
