/*
 * Message-bus topic: a publisher calls addToChat through the bus, and each subscriber then
 * receives the same ActiveFileInfo argument.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.ui.search.model.ActiveFileInfo;
import com.intellij.util.messages.Topic;

public interface AddToChatNotifier {
    Topic<AddToChatNotifier> ADD_TO_CHAT_NOTIFICATION = Topic.create("Add To Chat Notifier", AddToChatNotifier.class);

    void addToChat(ActiveFileInfo content);
}
