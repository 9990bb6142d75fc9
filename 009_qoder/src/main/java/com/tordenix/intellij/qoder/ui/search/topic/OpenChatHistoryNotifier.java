/*
 * Declares a message bus topic with no arguments. Publishing openChatHistory calls that method on
 * every subscribed listener.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface OpenChatHistoryNotifier {
    Topic<OpenChatHistoryNotifier> OPEN_CHAT_HISTORY_NOTIFIER =
            Topic.create("Open Chat History Notifier", OpenChatHistoryNotifier.class);

    void openChatHistory();
}
