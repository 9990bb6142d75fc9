/*
 * Message-bus topic with a payload-free createNewChat signal for its subscribers.
 */
package com.tordenix.intellij.cosy.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface LingmaCreateNewChatNotifier {
    Topic<LingmaCreateNewChatNotifier> CREATE_NEW_CHAT_NOTIFICATION = Topic.create("Create New Chat Notifier", LingmaCreateNewChatNotifier.class);

    void createNewChat();
}
