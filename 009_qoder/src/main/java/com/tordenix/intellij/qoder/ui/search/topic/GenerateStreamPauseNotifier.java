/*
 * Message-bus topic that passes a session id and a request id to subscribers when a generation
 * stream is paused.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

/**
 * 暂停生成流的通知主题。
 *
 */
public interface GenerateStreamPauseNotifier {
    Topic<GenerateStreamPauseNotifier> GENERATE_STREAM_PAUSE_NOTIFICATION = Topic.create("Generate Stream Pause Notifier",
        GenerateStreamPauseNotifier.class);

    void pause(String sessionId, String requestId);
}
