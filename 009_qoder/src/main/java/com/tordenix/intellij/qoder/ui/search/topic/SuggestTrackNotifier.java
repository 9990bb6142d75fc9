/*
 * Declares a message bus topic with no arguments. Publishing suggestSelectTrack calls that method
 * on every subscribed listener.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface SuggestTrackNotifier {
    Topic<SuggestTrackNotifier> SUGGEST_SELECT_TRACK = Topic.create("Select Suggestion Track ", SuggestTrackNotifier.class);

    /**
     * Track select suggestion
     */
    void suggestSelectTrack();
}
