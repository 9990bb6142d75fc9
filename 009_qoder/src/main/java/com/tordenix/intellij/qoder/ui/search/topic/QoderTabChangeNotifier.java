/*
 * Declares a message bus topic that passes a tab name to subscribers through changeTab. It shares
 * its display name with McpToolHrefNotifier but remains a separate topic.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface QoderTabChangeNotifier {

    Topic<QoderTabChangeNotifier> CHANGE_MAIN_TAB_NOTIFICATION =
            Topic.create("Change Main Tab Notifier", QoderTabChangeNotifier.class);

    /**
     * Change main tab
     * @param tabName tab name
     */
    void changeTab(String tabName);
}
