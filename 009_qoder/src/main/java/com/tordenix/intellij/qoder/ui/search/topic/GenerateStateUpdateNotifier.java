/*
 * Message-bus topic that passes a single string to subscribers through updateGenerateState.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface GenerateStateUpdateNotifier {
    Topic<GenerateStateUpdateNotifier> GENERATE_STATE_UPDATE_NOTIFICATION = Topic.create("Generate State Update Notifier",
        GenerateStateUpdateNotifier.class);

    void updateGenerateState(String initial);
}
