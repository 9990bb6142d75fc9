package com.tordenix.intellij.qoder.ui.search.generate;

import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.util.ActionUtil;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The questions the welcome page offers: each runs one of the actions on the code selected in the
 * editor.
 */
public final class ChatQuestionManager {
    private ChatQuestionManager() {
    }

    public static List<ChatQuestion> getWelcomeQuestions() {
        return List.of(
                new ChatQuestion(I18NConstant.ACTION_TRIGGER_EXPLAIN_CODE,
                        ActionUtil.getActionId("TriggerCosyExplainCodeGenerationAction")),
                new ChatQuestion(I18NConstant.ACTION_TRIGGER_TESTCASE_GENERATION,
                        ActionUtil.getActionId("TriggerCosyTestcaseGenerationAction")),
                new ChatQuestion(I18NConstant.ACTION_TRIGGER_CODE_GENERATE_COMMENT,
                        ActionUtil.getActionId("TriggerCosyCodeGenerateCommentGenerationAction")),
                new ChatQuestion(I18NConstant.ACTION_TRIGGER_OPTIMIZE_CODE,
                        ActionUtil.getActionId("TriggerCosyOptimizeCodeGenerationAction")));
    }

    /**
     * A question's text and the id of the action it runs.
     */
    @Getter
    @AllArgsConstructor
    public static class ChatQuestion {
        private final String question;
        private final String actionId;
    }
}
