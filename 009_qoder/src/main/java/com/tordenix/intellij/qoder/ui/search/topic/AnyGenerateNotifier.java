/*
 * Message-bus topic for a generation request: subscribers receive the search context, the generate
 * input, the query text and an expectCodeMode flag.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.intellij.util.messages.Topic;

public interface AnyGenerateNotifier {
    Topic<AnyGenerateNotifier> ANY_GENERATE_NOTIFICATION = Topic.create("ANY Generate Notifier", AnyGenerateNotifier.class);

    void anyGenerate(SearchContext searchContext, GenerateInput generateInput, String query, Boolean expectCodeMode);
}
