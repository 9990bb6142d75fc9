/*
 * Message-bus topic with a no-argument refresh call, so subscribers receive only the signal and no
 * data.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface ExperimentalFeaturesRefreshNotifier {
    Topic<ExperimentalFeaturesRefreshNotifier> CHAT_MODE_DEFAULT_REFRESH_NOTIFICATION =
        Topic.create("Experimental Features Refresh Notifier", ExperimentalFeaturesRefreshNotifier.class);

    void refresh();
}
