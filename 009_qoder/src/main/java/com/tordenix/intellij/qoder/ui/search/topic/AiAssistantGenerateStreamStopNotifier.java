/*
 * Message-bus topic telling subscribers that a generation stream for a session and request has
 * stopped, with a status, a code and an extra map.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

import java.util.Map;

/**
 * 停止生成流的通知主题。
 *
 */
public interface AiAssistantGenerateStreamStopNotifier {
    Topic<AiAssistantGenerateStreamStopNotifier> AI_ASSISTANT_GENERATE_STREAM_STOP_NOTIFICATION
        = Topic.create("AiComposer Generate Stream Stop Notifier", AiAssistantGenerateStreamStopNotifier.class);

    void stop(String sessionId, String requestId, Integer status, String code, Map<String, Object> extra);
}
