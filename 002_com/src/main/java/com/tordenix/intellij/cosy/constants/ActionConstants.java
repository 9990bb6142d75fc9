/*
 * Holds the IDE action id strings for chat tasks and commands, each derived from a plain name
 * through ActionUtil, plus lists that group related ids for membership checks.
 */
package com.tordenix.intellij.cosy.constants;

import com.tordenix.intellij.qoder.util.ActionUtil;

import java.util.Arrays;
import java.util.List;

public class ActionConstants {

    public static final String TRIGGER_COSY_DESCRIPTION_GENERATE_CODE_GENERATION_ACTION = ActionUtil.getActionId("TriggerCosyDescriptionGenerateCodeGenerationAction");

    public static final String TRIGGER_COSY_EXPLAIN_CODE_GENERATION_ACTION = ActionUtil.getActionId("TriggerCosyExplainCodeGenerationAction");

    public static final String TRIGGER_COSY_TESTCASE_GENERATION_ACTION = ActionUtil.getActionId("TriggerCosyTestcaseGenerationAction");

    public static final String TRIGGER_COSY_CODE_GENERATE_COMMENT_GENERATION_ACTION = ActionUtil.getActionId("TriggerCosyCodeGenerateCommentGenerationAction");

    public static final String TRIGGER_COSY_OPTIMIZE_CODE_GENERATION_ACTION = ActionUtil.getActionId("TriggerCosyOptimizeCodeGenerationAction");

    /**
     * Arrays.asList gives a fixed-size list: elements can be replaced but not added or removed.
     * The description-generate id is left out of this selection group.
     */
    public static final List<String> TRIGGER_SELECTION_CODE_ACTION_LIST = Arrays.asList(
            TRIGGER_COSY_EXPLAIN_CODE_GENERATION_ACTION, TRIGGER_COSY_TESTCASE_GENERATION_ACTION,
            TRIGGER_COSY_CODE_GENERATE_COMMENT_GENERATION_ACTION, TRIGGER_COSY_OPTIMIZE_CODE_GENERATION_ACTION);

    /**
     * clear chat history
     */
    public static final String TRIGGER_COSY_CLEAR_HISTORY_ACTION = ActionUtil.getActionId("TriggerCosyClearHistoryAction");

    /**
     * List.of makes this list fully unmodifiable, unlike the Arrays.asList group above.
     */
    public static final List<String> TRIGGER_COSY_SYSTEM_ACTION_LIST = List.of(TRIGGER_COSY_CLEAR_HISTORY_ACTION);

    public static final String TRIGGER_COSY_HELP_ACTION = ActionUtil.getActionId("TriggerCosyHelpAction");

    /**
     * This id and the new-task id are built with getActionIdWithAddPrefix, not getActionId like
     * the others, so their strings follow that helper's rule.
     */
    public static final String TRIGGER_COSY_CUSTOM_COMMAND_ACTION = ActionUtil.getActionIdWithAddPrefix("TriggerCustomCommandAction");

    public static final String TRIGGER_COSY_NEW_TASK_ACTION = ActionUtil.getActionIdWithAddPrefix("TriggerNewTaskAction");

}
