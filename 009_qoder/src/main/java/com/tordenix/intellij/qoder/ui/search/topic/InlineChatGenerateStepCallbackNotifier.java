/*
 * Declares a message bus topic that hands one ChatStep of an inline chat generation at a time to
 * subscribers, tagged with the session id and request id it belongs to.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.intellij.util.messages.Topic;

public interface InlineChatGenerateStepCallbackNotifier {
    Topic<InlineChatGenerateStepCallbackNotifier> INLINE_CHAT_GENERATE_STEP_CALLBACK_NOTIFIER_TOPIC =
            Topic.create("InlineChat Generate Process Step Callback Notifier", InlineChatGenerateStepCallbackNotifier.class);
    void push(String sessionId, String requestId, ChatStep chatStep);
}
