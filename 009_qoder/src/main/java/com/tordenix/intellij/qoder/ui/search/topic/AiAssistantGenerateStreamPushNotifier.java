/*
 * Message-bus topic for streamed generation text: each push hands subscribers one content piece,
 * start and end flags, and a text type.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

/**
 * 生成流推送通知主题
 *
 */
public interface AiAssistantGenerateStreamPushNotifier {
    Topic<AiAssistantGenerateStreamPushNotifier> AI_ASSISTANT_GENERATE_STREAM_PUSH_NOTIFICATION
        = Topic.create("AI Assistant Agent Generate Stream Push Notifier", AiAssistantGenerateStreamPushNotifier.class);

    /**
     * isStart and isEnd are boxed Booleans, so a subscriber that unboxes them must be ready for
     * null.
     */
    void push(String sessionId, String requestId, String content, Boolean isStart, Boolean isEnd, String textType);
}
