/*
 * Declares a message bus topic that fires when a code snippet is clicked. It passes every
 * subscriber the clicked SearchCodeResult together with the query string that produced it.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.search.result.SearchCodeResult;
import com.intellij.util.messages.Topic;

public interface SearchCodeCellActionNotifier {
    Topic<SearchCodeCellActionNotifier> SEARCH_CODE_CLICK = Topic.create("Click code snippet action ", SearchCodeCellActionNotifier.class);

    /**
     * action for code snippet
     *
     * @param query context
     */
    void searchCodeClick(SearchCodeResult codeResult, String query);
}
