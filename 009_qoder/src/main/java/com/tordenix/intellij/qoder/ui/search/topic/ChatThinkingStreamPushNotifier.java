/*
 * Message-bus topic that streams thinking text to subscribers by session and request. isEnd is a
 * primitive, so it can never be null.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface ChatThinkingStreamPushNotifier {
    Topic<ChatThinkingStreamPushNotifier> CHAT_THINKING_PUSH_NOTIFICATION
        = Topic.create("Chat Thinking Push Notifier", ChatThinkingStreamPushNotifier.class);

    void push(String sessionId, String requestId, String content, boolean isEnd);
}
