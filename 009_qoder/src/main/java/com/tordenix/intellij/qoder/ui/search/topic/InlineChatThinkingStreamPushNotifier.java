/*
 * Declares a message bus topic that pushes inline chat thinking text to subscribers for a session
 * and task. The completed flag is a primitive boolean, so a publisher must always pass true or
 * false, never null.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface InlineChatThinkingStreamPushNotifier {

    Topic<InlineChatThinkingStreamPushNotifier> INLINE_CHAT_THINKING_PUSH_NOTIFICATION =
            Topic.create("Inline Chat Thinking Push Notifier", InlineChatThinkingStreamPushNotifier.class);

    void push(String sessionId, String taskId, String content, boolean completed);
}
