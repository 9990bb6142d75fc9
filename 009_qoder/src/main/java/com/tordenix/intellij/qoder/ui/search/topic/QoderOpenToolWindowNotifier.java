/*
 * Declares a message bus topic with no arguments. Publishing openToolWindow calls that method on
 * every subscribed listener.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface QoderOpenToolWindowNotifier {

    Topic<QoderOpenToolWindowNotifier> LINGMA_OPEN_TOOL_WINDOW_NOTIFIER_TOPIC =
            Topic.create("LingmaOpenToolWindowNotifier", QoderOpenToolWindowNotifier.class);

    void openToolWindow();
}
