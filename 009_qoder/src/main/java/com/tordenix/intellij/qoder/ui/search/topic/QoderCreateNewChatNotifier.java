/*
 * Declares a message bus topic for starting a new chat. It passes subscribers an AWT Point giving
 * the location of the component that triggered the request.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

import java.awt.Point;

public interface QoderCreateNewChatNotifier {

    Topic<QoderCreateNewChatNotifier> CREATE_NEW_CHAT_NOTIFICATION =
            Topic.create("Create New Chat Notifier", QoderCreateNewChatNotifier.class);

    /**
     * Create new chat
     * @param mousePoint component location
     */
    void createNewChat(Point mousePoint);
}
