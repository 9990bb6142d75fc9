/*
 * Enumerates the kinds of chat task, each with a name string equal to its constant and the display
 * text shown for it. Display texts come from I18NConstant fields, from one direct CosyBundle
 * lookup, or from fixed literals.
 */
package com.tordenix.intellij.qoder.chat.enums;

import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;

import lombok.Getter;

@Getter
public enum ChatTaskEnum {

    DESCRIPTION_GENERATE_CODE("DESCRIPTION_GENERATE_CODE", I18NConstant.ACTION_TRIGGER_DESC_GENERATE_CODE),
    GENERATE_TESTCASE("GENERATE_TESTCASE", I18NConstant.ACTION_TRIGGER_TESTCASE_GENERATION),
    EXPLAIN_CODE("EXPLAIN_CODE", I18NConstant.ACTION_TRIGGER_EXPLAIN_CODE),
    CODE_GENERATE_COMMENT("CODE_GENERATE_COMMENT", I18NConstant.ACTION_TRIGGER_CODE_GENERATE_COMMENT),
    OPTIMIZE_CODE("OPTIMIZE_CODE", I18NConstant.ACTION_TRIGGER_OPTIMIZE_CODE),
    DOCUMENT_TRANSLATE("DOCUMENT_TRANSLATE", I18NConstant.ACTION_TRIGGER_TRANSLATE_DOCUMENT),
    SEARCH_TITLE_ASK("SEARCH_TITLE_ASK", I18NConstant.ACTION_TRIGGER_ASK_SEARCH_TITLE),
    ERROR_INFO_ASK("ERROR_INFO_ASK", I18NConstant.ACTION_TRIGGER_ERROR_INFO_ASK),
    /**
     * This and several later entries use fixed literal text rather than a constant or bundle
     * lookup, so their display text is the same in every locale.
     */
    FREE_INPUT("FREE_INPUT", "自由输入"),
    FREE_ASK("FREE_ASK", "自由问答"),
    REPLY_TASK("REPLY_TASK", "回复"),
    CONTINUE_TASK("CONTINUE_TASK", I18NConstant.CHAT_CONTINUE_TIPS),
    CHAT_HELP("CHAT_HELP", I18NConstant.CHAT_HELP_QUESTION),
    RETRY_TASK("RETRY_TASK", I18NConstant.CHAT_ERROR_RETRY_TIPS),
    /**
     * This is the only entry that calls CosyBundle directly; the message is resolved once, when
     * the enum class initialises.
     */
    CODE_PROBLEM_SOLVE("CODE_PROBLEM_SOLVE", CosyBundle.message("action.TriggerCosyCodeProblemsTreePopupAction.text")),
    TERMINAL_COMMAND_GENERATION("TERMINAL_COMMAND_GENERATION", I18NConstant.TERMINAL_GENERATE_COMMAND),
    TERMINAL_EXPLAIN_FIX("TERMINAL_EXPLAIN_FIX", I18NConstant.TERMINAL_EXPLAIN_FIX),
    AI_DEVELOPER_TEST_AGENT_FIX_ENV("AI_DEVELOPER_TEST_AGENT_FIX_ENV", "AI项目环境修复"),
    AI_DEVELOPER_TASK("AI_DEVELOPER_TASK", "AI程序员"),
    AI_ASSISTANT_AGENT_TASK("AI_ASSISTANT_AGENT_TASK", "AI ASSISTANT AGENT"),
    INLINE_CHAT("INLINE_CHAT", "行内问答"),
    INLINE_EDIT("INLINE_EDIT", "行内编辑"),
    PROMPT_ENHANCE("PROMPT_ENHANCE", "提示词优化");

    /**
     * Lombok's getName returns this field, which is separate from the final Enum.name(); at
     * present each value equals its constant's name.
     */
    final String name;
    final String displayText;

    ChatTaskEnum(final String name, final String displayText) {
        this.name = name;
        this.displayText = displayText;
    }


}
