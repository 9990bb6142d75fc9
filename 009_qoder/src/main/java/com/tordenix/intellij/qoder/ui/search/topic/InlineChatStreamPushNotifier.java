package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

/**
 * Inline chat listener that receives each pushed chunk of generated response content.
 */
public interface InlineChatStreamPushNotifier {

    Topic<InlineChatStreamPushNotifier> INLINE_CHAT_GENERATE_STREAM_PUSH_NOTIFICATION =
            Topic.create("Inline Chat Generate Stream Push Notifier", InlineChatStreamPushNotifier.class);

    /**
     * Push response
     *
     * @param sessionId id
     * @param content   Response content
     * @param taskId    taskId
     * @param pushRag   pushRag
     * @param videoType videoType
     */
    void push(String sessionId, String taskId, String content, Boolean pushRag, Boolean pushCurrent, String videoType, String videoZeroId);
}
