/*
 * Declares a message bus topic that tells subscribers to pause the inline chat stream named by a
 * session id and request id.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface InlineChatStreamPauseNotifier {
    Topic<InlineChatStreamPauseNotifier> INLINE_CHAT_STREAM_PAUSE_NOTIFIER_TOPIC =
            Topic.create("Inline Chat Stream Pause Notifier", InlineChatStreamPauseNotifier.class);
    void pause(String sessionId, String requestId);
}
