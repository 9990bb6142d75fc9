/*
 * Message-bus topic carrying a bare backToChat signal with no payload to subscribers.
 */
package com.tordenix.intellij.cosy.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface BackToChatNotifier {
    Topic<BackToChatNotifier> BACK_TO_CHAT_NOTIFICATION = Topic.create("Back To Chat Notification", BackToChatNotifier.class);

    void backToChat();
}
