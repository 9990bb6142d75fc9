/*
 * Defines a message bus topic that publishers use to pass ChatQueueParams to subscribers through
 * showQueuedInfo for display.
 */
package com.tordenix.intellij.cosy.ui.search.topic;

import com.tordenix.intellij.cosy.core.lsp.model.params.ChatQueueParams;
import com.intellij.util.messages.Topic;

public interface ChatQueuedNotifier {

    /**
     * 排队提示
     */
    Topic<ChatQueuedNotifier> CHAT_QUEUED_NOTIFIER =
            Topic.create("Chat Queued Notifier",ChatQueuedNotifier.class);

    void showQueuedInfo(ChatQueueParams queuedInfo);

}
