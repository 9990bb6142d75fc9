/*
 * Message-bus topic that hands subscribers a single message string through its one method.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface ChatBlockedNotifier {
    Topic<ChatBlockedNotifier> CHAT_BLOCKED_NOTIFICATION = Topic.create("ChatBlockedNotifier", ChatBlockedNotifier.class);

    /**
     * 显示对话被拦截的消息
     */
    void showChatBlockedMessage(String message);
}
