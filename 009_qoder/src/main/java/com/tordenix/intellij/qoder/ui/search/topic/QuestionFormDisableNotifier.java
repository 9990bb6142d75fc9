/*
 * Declares a message bus topic that passes a list of question ids to subscribers, so one call can
 * disable several chat question forms.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

import java.util.List;

public interface QuestionFormDisableNotifier {
    Topic<QuestionFormDisableNotifier> QUESTION_FORM_DISABLE_NOTIFIER =
            Topic.create("QuestionForm Disable Notifier", QuestionFormDisableNotifier.class);

    void disableChatQuestionForm(List<String> questionIds);
}
