/*
 * Defines a message bus topic that publishers use to pass a non-null text string to subscribers
 * through addToChat.
 */
package com.tordenix.intellij.cosy.ui.search.topic;

import com.intellij.util.messages.Topic;

import org.jetbrains.annotations.NotNull;

public interface AddTextToChatNotifier {

    /**
     * 添加到对话
     */
    Topic<AddTextToChatNotifier> ADD_TEXT_TO_CHAT_NOTIFICATION =
            Topic.create("Add Text To Chat Notifier",AddTextToChatNotifier.class);

    void addToChat( @NotNull  String text);

}
