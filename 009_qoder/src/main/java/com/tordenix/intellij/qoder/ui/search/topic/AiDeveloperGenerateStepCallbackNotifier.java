/*
 * Message-bus topic delivering one ChatStep with session and request ids. Its signature matches
 * the assistant step topic, but it is a separate channel.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.intellij.util.messages.Topic;

public interface AiDeveloperGenerateStepCallbackNotifier {
    Topic<AiDeveloperGenerateStepCallbackNotifier> AI_DEVELOPER_GENERATE_PROCESS_STEP_CALLBACK_NOTIFICATION =
        Topic.create("AiDeveloper Generate Process Step Callback Notifier", AiDeveloperGenerateStepCallbackNotifier.class);

    void push(String sessionId, String requestId, ChatStep chatStep);
}
