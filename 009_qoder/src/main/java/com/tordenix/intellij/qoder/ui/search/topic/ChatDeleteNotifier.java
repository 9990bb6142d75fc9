/*
 * Message-bus topic that hands subscribers the ChatDeleteResult of a chat deletion through
 * deleteChat, one result per call.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatDeleteResult;
import com.intellij.util.messages.Topic;

public interface ChatDeleteNotifier {
    Topic<ChatDeleteNotifier> CHAT_DELETE_NOTIFICATION = Topic.create("Chat Delete Notifier", ChatDeleteNotifier.class);

    void deleteChat(ChatDeleteResult chatDeleteResult);
}
