/*
 * Message-bus topic carrying a list of answer component ids to subscribers through the
 * disable-generate-panel call.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

import java.util.List;

public interface AnswerPanelDisableNotifier {
    Topic<AnswerPanelDisableNotifier> ANSWER_PANEL_DISABLE_NOTIFIER_TOPIC = Topic.create("AnswerPanel Disable Notifier",
        AnswerPanelDisableNotifier.class);

    void disableGenerateAnswerPanel(List<String> componentIds);
}
