/*
 * Message-bus topic that delivers one ChatStep, together with its session and request ids, to each
 * subscriber.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.intellij.util.messages.Topic;

public interface AiAssistantGenerateStepCallbackNotifier {
    /**
     * Publishers and subscribers must share this constant, because a second Topic.create call
     * makes a separate channel.
     */
    Topic<AiAssistantGenerateStepCallbackNotifier> AI_ASSISTANT_GENERATE_PROCESS_STEP_CALLBACK_NOTIFICATION =
        Topic.create("AiComposer Generate Process Step Callback Notifier", AiAssistantGenerateStepCallbackNotifier.class);

    void push(String sessionId, String requestId, ChatStep chatStep);
}
