package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

/**
 * Listener asking a chat session to clear its context for the given request.
 */
public interface QoderChatClearNotifier {
    Topic<QoderChatClearNotifier> LINGMA_CHAT_CLEAR = Topic.create("Clear context", QoderChatClearNotifier.class);

    /**
     * Chat Code Clear context request
     *
     * @param sessionId id
     * @param requestId request id
     */
    void chatClear(String sessionId, String requestId);
}
