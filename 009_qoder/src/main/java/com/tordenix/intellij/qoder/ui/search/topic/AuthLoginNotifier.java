/*
 * Message-bus topic that delivers an AuthStatus to subscribers when a publisher reports a login
 * through notifyLoginAuth.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.intellij.util.messages.Topic;

public interface AuthLoginNotifier {
    Topic<AuthLoginNotifier> AUTH_LOGIN_NOTIFICATION = Topic.create("Auth Login Notifier", AuthLoginNotifier.class);

    void notifyLoginAuth(AuthStatus status);
}
