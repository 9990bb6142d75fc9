/*
 * Message-bus topic whose subscribers receive an ActiveFileInfo through addToChat whenever a
 * publisher sends one on the bus.
 */
package com.tordenix.intellij.cosy.ui.search.topic;

import com.tordenix.intellij.cosy.ui.search.model.ActiveFileInfo;
import com.intellij.util.messages.Topic;

public interface AddToChatNotifier {
    Topic<AddToChatNotifier> ADD_TO_CHAT_NOTIFICATION = Topic.create("Add To Chat Notifier", AddToChatNotifier.class);

    void addToChat(ActiveFileInfo activeFileInfo);
}
