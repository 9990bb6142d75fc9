/*
 * Message-bus topic that passes one answer component id to subscribers when the mouse-entered call
 * is published.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface AnswerPanelMouseEnteredNotifier {
    Topic<AnswerPanelMouseEnteredNotifier> MOUSE_ENTERED_NOTIFIER = Topic.create("AnswerPanel MouseEntered Notifier",
        AnswerPanelMouseEnteredNotifier.class);

    void mouseEntered(String answerComponentId);
}
