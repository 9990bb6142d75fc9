/*
 * Declares the inline chat's own stop topic. Its stop signature matches
 * GenerateStreamStopNotifier, but the two are separate Topic objects, so a listener subscribed to
 * one never receives calls published on the other.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

import java.util.Map;

public interface InlineChatStreamStopNotifier {
    Topic<InlineChatStreamStopNotifier> INLINE_CHAT_GENERATE_STREAM_STOP_NOTIFICATION =
            Topic.create("Inline Chat Generate Stream Stop Notifier", InlineChatStreamStopNotifier.class);

    /**
     * Stop generate
     * @param sessionId id
     */
    void stop(String sessionId, String requestId, Integer statusCode, String errorMsg, Map<String, Object> extra);
}
