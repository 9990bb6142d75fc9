/*
 * Message-bus topic that hands subscribers the ChatModeItem of a mode change, one item per
 * changeMode call.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModeItem;
import com.intellij.util.messages.Topic;

/**
 * 对话模式切换的通知主题。
 */
public interface ChatModeChangeNotifier {
    Topic<ChatModeChangeNotifier> CHAT_MODE_CHANGE_NOTIFICATION = Topic.create("Chat Mode Change Notifier",
            ChatModeChangeNotifier.class);

    void changeMode(ChatModeItem chatModeItem);
}
