/*
 * Message-bus topic carrying a list of answer component ids to subscribers through the
 * enable-generate-panel call.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

import java.util.List;

public interface AnswerPanelEnableNotifier {
    Topic<AnswerPanelEnableNotifier> ANSWER_PANEL_ENABLE_NOTIFIER = Topic.create("AnswerPanel Enable Notifier",
        AnswerPanelEnableNotifier.class);

    void enableGenerateAnswerPanel(List<String> componentIds);
}
