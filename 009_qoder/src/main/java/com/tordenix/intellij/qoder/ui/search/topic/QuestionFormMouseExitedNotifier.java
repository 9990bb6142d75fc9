/*
 * Declares a message bus topic that sends subscribers the id of the question form the mouse
 * pointer has left.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface QuestionFormMouseExitedNotifier {
    Topic<QuestionFormMouseExitedNotifier> MOUSE_EXITED_NOTIFIER =
            Topic.create("QuestionForm MouseExited Notifier", QuestionFormMouseExitedNotifier.class);

    void mouseExited(String questionId);
}
