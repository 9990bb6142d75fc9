/*
 * Message-bus topic that passes one answer component id to subscribers when the mouse-exited call
 * is published.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface AnswerPanelMouseExitedNotifier {
    Topic<AnswerPanelMouseExitedNotifier> MOUSE_EXITED_NOTIFIER = Topic.create("AnswerPanel MouseExited Notifier",
        AnswerPanelMouseExitedNotifier.class);

    void mouseExited(String answerComponentId);
}
