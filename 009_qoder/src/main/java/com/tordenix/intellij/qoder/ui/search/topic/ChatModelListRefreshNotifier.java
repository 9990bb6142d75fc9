/*
 * Message-bus topic that pushes a map from string keys to ChatModelItem lists to subscribers in
 * one refreshModel call.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelItem;
import com.intellij.util.messages.Topic;

import java.util.List;
import java.util.Map;

public interface ChatModelListRefreshNotifier {
    Topic<ChatModelListRefreshNotifier> CHAT_MODEL_LIST_REFRESH_NOTIFICATION = Topic.create("Chat Model List Refresh Notifier",
            ChatModelListRefreshNotifier.class);

    void refreshModel(Map<String, List<ChatModelItem>> modelMap);
}
