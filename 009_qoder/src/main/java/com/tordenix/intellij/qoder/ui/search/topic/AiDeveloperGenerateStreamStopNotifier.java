/*
 * Message-bus topic announcing a stopped generation stream with a status, a code and an extra map.
 * The concatenated display name is one constant string.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

import java.util.Map;

/**
 * 停止生成流的通知主题。
 *
 */
public interface AiDeveloperGenerateStreamStopNotifier {
    Topic<AiDeveloperGenerateStreamStopNotifier> AI_DEVELOPER_GENERATE_STREAM_STOP_NOTIFICATION = Topic.create("AiDeveloper Generate " +
        "Stream Stop Notifier", AiDeveloperGenerateStreamStopNotifier.class);

    void stop(String sessionId, String requestId, Integer status, String code, Map<String, Object> extra);
}
