/*
 * Message-bus topic that hands subscribers one message string through its single method.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface ChatFilteredNotifier {
    Topic<ChatFilteredNotifier> CHAT_FILTERED_NOTIFICATION = Topic.create("ChatFilteredNotifier", ChatFilteredNotifier.class);

    /**
     * 显示对话被过滤的消息
     */
    void showChatFilteredMessage(String message);
}
