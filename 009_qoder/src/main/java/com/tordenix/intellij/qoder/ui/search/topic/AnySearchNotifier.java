/*
 * Message-bus topic that hands subscribers the originating search context together with a
 * SearchValue in a single anySearch call.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.intellij.util.messages.Topic;

public interface AnySearchNotifier {
    Topic<AnySearchNotifier> ANY_SEARCH_NOTIFICATION = Topic.create("ANY Search Notifier", AnySearchNotifier.class);

    void anySearch(SearchContext sourceSearchContext, SearchValue searchValue);
}
