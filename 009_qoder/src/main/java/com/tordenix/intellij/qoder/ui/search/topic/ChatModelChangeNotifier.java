/*
 * Message-bus topic that delivers a ChatModelItem together with a mode key string to subscribers
 * of a model change.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelItem;
import com.intellij.util.messages.Topic;

public interface ChatModelChangeNotifier {
    Topic<ChatModelChangeNotifier> CHAT_MODEL_CHANGE_NOTIFICATION = Topic.create("Chat Model Change Notifier", ChatModelChangeNotifier.class);

    void changeModel(ChatModelItem chatModelItem, String modeKey);
}
