/*
 * Message-bus topic delivering an AuthStatus to subscribers through notifyChangeAuth. Login and
 * logout each have their own separate topics.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.intellij.util.messages.Topic;

public interface AuthStateChangeNotifier {
    Topic<AuthStateChangeNotifier> AUTH_CHANGE_NOTIFICATION = Topic.create("Auth Change Notifier", AuthStateChangeNotifier.class);

    void notifyChangeAuth(AuthStatus status);
}
