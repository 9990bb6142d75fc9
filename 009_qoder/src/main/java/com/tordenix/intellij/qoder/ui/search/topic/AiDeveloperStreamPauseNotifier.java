/*
 * Message-bus topic that sends a session id and a request id to subscribers when a generation
 * stream is paused.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

/**
 * 暂停生成流的通知主题。
 *
 */
public interface AiDeveloperStreamPauseNotifier {
    Topic<AiDeveloperStreamPauseNotifier> AI_DEVELOPER_STREAM_PAUSE_NOTIFICATION = Topic.create("AiDeveloper Stream Pause Notifier",
        AiDeveloperStreamPauseNotifier.class);

    void pause(String sessionId, String requestId);
}
