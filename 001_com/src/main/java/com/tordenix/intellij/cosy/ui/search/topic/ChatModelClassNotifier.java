/*
 * Defines a message bus topic for chat model updates. Every subscriber must implement
 * refreshModelClass, which takes one ChatModelClassItem. refreshModelClasses takes lists of
 * ChatModelClassResult keyed by string and does nothing unless a subscriber overrides it.
 */
package com.tordenix.intellij.cosy.ui.search.topic;

import com.tordenix.intellij.cosy.core.lsp.model.model.ChatModelClassItem;
import com.tordenix.intellij.cosy.core.lsp.result.ChatModelClassResult;
import com.intellij.util.messages.Topic;

import java.util.List;
import java.util.Map;

public interface ChatModelClassNotifier {

    Topic<ChatModelClassNotifier> CHAT_MODEL_CLASS_NOTIFIER = Topic.create("CHAT_MODEL_CLASS_NOTIFIER", ChatModelClassNotifier.class);

    /**
     * 刷新当前session的模型
     * @param chatModelClasses
     */
    void refreshModelClass(ChatModelClassItem chatModelClasses);

    /**
     * 刷新所有的模型
     * @param chatModels
     */
    default void refreshModelClasses(Map<String, List<ChatModelClassResult>> chatModels) {}
}
