/*
 * Declares a message bus topic that passes a list of question ids to subscribers, so one call can
 * re-enable several chat question forms.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

import java.util.List;

public interface QuestionFormEnableNotifier {
    Topic<QuestionFormEnableNotifier> QUESTION_FORM_ENABLE_NOTIFIER =
            Topic.create("QuestionForm Enable Notifier", QuestionFormEnableNotifier.class);

    void enableChatQuestionForm(List<String> questionIds);
}
