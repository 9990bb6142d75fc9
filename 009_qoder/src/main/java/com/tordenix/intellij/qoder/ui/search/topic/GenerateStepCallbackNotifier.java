/*
 * Message-bus topic delivering one ChatStep with its session and request ids. The assistant and
 * developer step topics share this signature on separate channels.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.intellij.util.messages.Topic;

public interface GenerateStepCallbackNotifier {
    Topic<GenerateStepCallbackNotifier> GENERATE_PROCESS_STEP_CALLBACK_NOTIFICATION =
        Topic.create("Generate Process Step Callback Notifier", GenerateStepCallbackNotifier.class);

    void push(String sessionId, String requestId, ChatStep chatStep);
}
