/*
 * Lists the chat task kinds. Each pairs an identifier, always spelled exactly like the constant,
 * with the text shown for that task. Most texts come from I18NConstant or CosyBundle, and the rest
 * are literal strings. Lombok's class-level @Getter provides getName and getDisplayText.
 */
package com.tordenix.intellij.cosy.chat.enums;

import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;

import lombok.Getter;

@Getter
public enum ChatTaskEnum {
    /**
     * 生成代码
     */
    DESCRIPTION_GENERATE_CODE("DESCRIPTION_GENERATE_CODE", I18NConstant.ACTION_TRIGGER_DESC_GENERATE_CODE),

    /**
     * 生成测试用例
     */
    GENERATE_TESTCASE("GENERATE_TESTCASE", I18NConstant.ACTION_TRIGGER_TESTCASE_GENERATION),

    /**
     * 解释代码
     */
    EXPLAIN_CODE("EXPLAIN_CODE", I18NConstant.ACTION_TRIGGER_EXPLAIN_CODE),

    /**
     * 生成注释
     */
    CODE_GENERATE_COMMENT("CODE_GENERATE_COMMENT", I18NConstant.ACTION_TRIGGER_CODE_GENERATE_COMMENT),

    /**
     * 优化代码
     */
    OPTIMIZE_CODE("OPTIMIZE_CODE", I18NConstant.ACTION_TRIGGER_OPTIMIZE_CODE),

    /**
     * 翻译文档
     */
    DOCUMENT_TRANSLATE("DOCUMENT_TRANSLATE", I18NConstant.ACTION_TRIGGER_TRANSLATE_DOCUMENT),

    /**
     * 搜索提问
     */
    SEARCH_TITLE_ASK("SEARCH_TITLE_ASK", I18NConstant.ACTION_TRIGGER_ASK_SEARCH_TITLE),

    /**
     * 报错提问
     */
    ERROR_INFO_ASK("ERROR_INFO_ASK", I18NConstant.ACTION_TRIGGER_ERROR_INFO_ASK),

    /**
     * 自由输入
     */
    FREE_INPUT("FREE_INPUT", "自由输入"),

    /**
     * 自由提问
     */
    FREE_ASK("FREE_ASK", "自由问答"),

    /**
     * 回复任务
     */
    REPLY_TASK("REPLY_TASK", "回复"),

    /**
     * 继续任务
     */
    CONTINUE_TASK("CONTINUE_TASK", I18NConstant.CHAT_CONTINUE_TIPS),

    /**
     * 帮助文档
     */
    CHAT_HELP("CHAT_HELP", I18NConstant.CHAT_HELP_QUESTION),

    /**
     * 重试任务
     */
    RETRY_TASK("RETRY_TASK", I18NConstant.CHAT_ERROR_RETRY_TIPS),

    /**
     * 修复code problem
     */
    CODE_PROBLEM_SOLVE("CODE_PROBLEM_SOLVE", CosyBundle.message("action.TriggerCosyCodeProblemsTreePopupAction.text")),

    /**
     * 生成terminal命令
     */
    TERMINAL_COMMAND_GENERATION("TERMINAL_COMMAND_GENERATION", I18NConstant.TERMINAL_GENERATE_COMMAND),

    /**
     * terminal解释修复
     */
    TERMINAL_EXPLAIN_FIX("TERMINAL_EXPLAIN_FIX", I18NConstant.TERMINAL_EXPLAIN_FIX),

    /**
     * From here to the end, and for FREE_INPUT, FREE_ASK and REPLY_TASK, the display text is a
     * literal string rather than an I18NConstant entry.
     */
    AI_DEVELOPER_TEST_AGENT_FIX_ENV("AI_DEVELOPER_TEST_AGENT_FIX_ENV", "AI项目环境修复"),

    AI_DEVELOPER_TASK("AI_DEVELOPER_TASK", "AI程序员"),

    AI_ASSISTANT_AGENT_TASK("AI_ASSISTANT_AGENT_TASK", "AI ASSISTANT AGENT"),

    INLINE_CHAT("INLINE_CHAT", "行内问答"),

    INLINE_EDIT("INLINE_EDIT", "行内编辑"),

    PROMPT_ENHANCE("PROMPT_ENHANCE", "提示词优化"),
    ;

    /**
     * Always equals the constant's own identifier, for example "INLINE_EDIT" for INLINE_EDIT, so
     * it can be compared with plain strings.
     */
    final String name;

    /**
     * This is the text the task is displayed under. It is either a localized value or a literal.
     */
    final String displayText;


    ChatTaskEnum(String name, String displayText) {
        this.name = name;
        this.displayText = displayText;
    }

}
