/*
 * Message-bus topic that passes only a session id and a request id to subscribers when a
 * generation stream is paused.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

/**
 * 暂停生成流的通知主题。
 *
 */
public interface AiAssistantStreamPauseNotifier {
    Topic<AiAssistantStreamPauseNotifier> AI_ASSISTANT_STREAM_PAUSE_NOTIFICATION
        = Topic.create("Ai Assistant Agent Stream Pause Notifier", AiAssistantStreamPauseNotifier.class);

    void pause(String sessionId, String requestId);
}
