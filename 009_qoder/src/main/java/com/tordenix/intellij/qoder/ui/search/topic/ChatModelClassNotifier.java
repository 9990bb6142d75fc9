/*
 * Message-bus topic with two calls: refreshModelClass carries one ChatModelClassItem, and
 * refreshModelClasses carries a map of ChatModelClassResult lists.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelClassResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelClassItem;
import com.intellij.util.messages.Topic;

import java.util.List;
import java.util.Map;

public interface ChatModelClassNotifier {
    Topic<ChatModelClassNotifier> CHAT_MODEL_CLASS_NOTIFIER = Topic
            .create("CHAT_MODEL_CLASS_NOTIFIER", ChatModelClassNotifier.class);

    void refreshModelClass(ChatModelClassItem chatModelClassItem);

    /**
     * Subscribers refresh the model classes of every session kind.
     */
    default void refreshModelClasses(Map<String, List<ChatModelClassResult>> chatModels) {
    }
}
