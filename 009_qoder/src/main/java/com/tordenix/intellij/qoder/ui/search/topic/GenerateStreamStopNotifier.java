/*
 * Declares a message bus topic that announces the end of a generation stream to every subscriber,
 * passing the session and request ids, a status code, an error message and a map of extra data.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

import java.util.Map;

public interface GenerateStreamStopNotifier {
    Topic<GenerateStreamStopNotifier> GENERATE_STREAM_STOP_NOTIFICATION =
            Topic.create("Generate Stream Stop Notifier", GenerateStreamStopNotifier.class);

    /**
     * Stop generate
     *
     * @param sessionId id
     */
    void stop(String sessionId, String requestId, Integer statusCode, String errorMsg, Map<String, Object> extra);
}
