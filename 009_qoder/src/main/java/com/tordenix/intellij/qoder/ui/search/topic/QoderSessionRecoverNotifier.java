/*
 * Declares a message bus topic that passes a ChatSession to every subscriber through
 * recoverSession, so each listener can rebuild its state from that session.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatSession;
import com.intellij.util.messages.Topic;

public interface QoderSessionRecoverNotifier {
    Topic<QoderSessionRecoverNotifier> SESSION_RECOVER_NOTIFICATION =
            Topic.create("Session Recover Notifier", QoderSessionRecoverNotifier.class);

    void recoverSession(ChatSession session);
}
