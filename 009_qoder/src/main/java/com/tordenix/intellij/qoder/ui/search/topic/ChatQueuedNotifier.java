/*
 * Message-bus topic that delivers ChatQueueParams queue information to subscribers through
 * showQueuedInfo, one object per call.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.params.ChatQueueParams;
import com.intellij.util.messages.Topic;

public interface ChatQueuedNotifier {

    Topic<ChatQueuedNotifier> CHAT_QUEUED_NOTIFIER = Topic.create("Chat Queued Notifier", ChatQueuedNotifier.class);

    void showQueuedInfo(ChatQueueParams queueInfo);

}
