/*
 * Declares a message bus topic whose stop call carries no session id, so every subscriber receives
 * it no matter which chat it serves.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface SimpleChatThinkingStreamStopNotifier {
    Topic<SimpleChatThinkingStreamStopNotifier> SIMPLE_CHAT_THINKING_STOP_NOTIFICATION =
            Topic.create("Simple Chat Thinking Stop Notifier", SimpleChatThinkingStreamStopNotifier.class);

    void stop();
}
