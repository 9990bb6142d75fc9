package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.CodeDocOverviewDetail;
import com.intellij.util.messages.Topic;

/**
 * Listener fired when a QA list item or its content is clicked.
 */
public interface QaActionNotifier {
    Topic<QaActionNotifier> SEARCH_QA_CLICK = Topic.create("Click qa list/content action ", QaActionNotifier.class);

    /**
     * action for qa content
     *
     * @param codeDoc qa content detail
     * @param query   query context
     */
    void qaSearchClick(CodeDocOverviewDetail codeDoc, String query);
}
