/*
 * Message-bus topic passing a SearchContext and an int offset to subscribers. The offset is a
 * primitive, so it can never be null.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.intellij.util.messages.Topic;

public interface AsynchronousSearchNotifier {
    Topic<AsynchronousSearchNotifier> ASYNCHRONOUS_SEARCH_NOTIFICATION = Topic.create("Asynchronous Search Notifier",
        AsynchronousSearchNotifier.class);

    void asynchronousSearch(SearchContext searchContext, int offset);
}
