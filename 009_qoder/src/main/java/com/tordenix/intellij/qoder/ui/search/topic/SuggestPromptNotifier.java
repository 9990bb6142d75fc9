/*
 * Declares a message bus topic that passes a suggested prompt string to subscribers for the
 * session with the given id.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface SuggestPromptNotifier {
    Topic<SuggestPromptNotifier> SUGGEST_PROMPT_NOTIFICATION =
            Topic.create("Suggest Prompt Notifier", SuggestPromptNotifier.class);

    void suggest(String sessionId, String suggestPrompt);
}
