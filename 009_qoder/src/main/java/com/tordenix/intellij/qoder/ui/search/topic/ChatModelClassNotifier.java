package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelClassItem;
import com.intellij.util.messages.Topic;

public interface ChatModelClassNotifier {
    Topic<ChatModelClassNotifier> CHAT_MODEL_CLASS_NOTIFIER = Topic
            .create("CHAT_MODEL_CLASS_NOTIFIER", ChatModelClassNotifier.class);

    /**
     * Subscribers refresh what they show for a model class from the given item.
     */
    void refreshModelClass(ChatModelClassItem chatModelClassItem);
}
