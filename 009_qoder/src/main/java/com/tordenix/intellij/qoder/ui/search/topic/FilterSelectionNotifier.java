/*
 * Message-bus topic that hands subscribers a SearchContext through selectFilter, one context per
 * call.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.intellij.util.messages.Topic;

public interface FilterSelectionNotifier {
    Topic<FilterSelectionNotifier> FILTER_SELECTION_NOTIFICATION = Topic.create("FilterSelectionNotifier",
        FilterSelectionNotifier.class);

    void selectFilter(SearchContext searchContext);
}
