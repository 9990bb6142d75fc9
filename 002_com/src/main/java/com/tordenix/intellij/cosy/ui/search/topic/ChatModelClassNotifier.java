/*
 * Message-bus topic that hands subscribers a ChatModelClassItem through refreshModelClass.
 */
package com.tordenix.intellij.cosy.ui.search.topic;

import com.tordenix.intellij.cosy.core.lsp.model.model.ChatModelClassItem;
import com.intellij.util.messages.Topic;

public interface ChatModelClassNotifier {

    /**
     * Subscribers match on this Topic instance, not on its name string.
     */
    Topic<ChatModelClassNotifier> CHAT_MODEL_CLASS_NOTIFIER = Topic.create("CHAT_MODEL_CLASS_NOTIFIER", ChatModelClassNotifier.class);

    void refreshModelClass(ChatModelClassItem modelClassItem);
}
