/*
 * Declares a message bus topic that sends subscribers the id of the question form the mouse
 * pointer has entered.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface QuestionFormMouseEnteredNotifier {
    Topic<QuestionFormMouseEnteredNotifier> MOUSE_ENTERED_NOTIFIER =
            Topic.create("QuestionForm MouseEntered Notifier", QuestionFormMouseEnteredNotifier.class);

    void mouseEntered(String questionId);
}
