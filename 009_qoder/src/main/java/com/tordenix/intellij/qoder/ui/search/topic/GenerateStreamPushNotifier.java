/*
 * Message-bus topic for streamed text pieces with start and end flags. Unlike the assistant stream
 * topic, each push also carries an itemId.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface GenerateStreamPushNotifier {
    Topic<GenerateStreamPushNotifier> GENERATE_STREAM_PUSH_NOTIFICATION
        = Topic.create("Generate Stream Push Notifier", GenerateStreamPushNotifier.class);

    void push(String sessionId, String requestId, String content, Boolean isStart, Boolean isEnd, String itemId, String textType);
}
