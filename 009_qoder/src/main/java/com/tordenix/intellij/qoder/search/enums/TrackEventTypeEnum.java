/*
 * Names the usage events that TelemetryService reports. Each constant's string is its own name in
 * lowercase, and getName gives the string that becomes the report's event type.
 */
package com.tordenix.intellij.qoder.search.enums;

/**
 * Usage events reported to the language server; the name is what is sent.
 */
public enum TrackEventTypeEnum {
    /**
     * These are events on code in chat answers: copying, rating, applying an edit, collapsing,
     * expanding, diffing, running, inserting and creating a new file.
     */
    CHAT_ANSWER_CODE_COPY("chat_answer_code_copy"),
    CHAT_ANSWER_CODE_DISLIKE("chat_answer_code_dislike"),
    CHAT_ANSWER_CODE_LIKE("chat_answer_code_like"),
    CHAT_ASK_APPLY_EDIT_OPERATION("chat_ask_apply_edit_operation"),
    CHAT_CODE_COLLAPSE("chat_code_collapse"),
    CHAT_CODE_COPY("chat_code_copy"),
    CHAT_CODE_COPY_MANUAL("chat_code_copy_manual"),
    CHAT_CODE_DIFF("chat_code_diff"),
    CHAT_CODE_EXEC("chat_code_exec"),
    CHAT_CODE_EXPAND("chat_code_expand"),
    CHAT_CODE_INSERT("chat_code_insert"),
    CHAT_CODE_NEWFILE("chat_code_newfile"),
    /**
     * These are events of asking in chat and of chat sessions: error questions, free input,
     * stopping generation, history, and new or recovered sessions.
     */
    CHAT_ERROR_INFO_ASK("chat_error_info_ask"),
    CHAT_FREE_INPUT("chat_free_input"),
    CHAT_GENERATE_STOP("chat_generate_stop"),
    CHAT_HISTORY_CLICK("chat_history_click"),
    CHAT_NEW_SESSION("chat_new_session"),
    CHAT_NEW_SESSION_CLICK("chat_new_session_click"),
    CHAT_RECOVER_SESSION("chat_recover_session"),
    CHAT_SEARCH_TITLE_ASK("chat_search_title_ask"),
    /**
     * These are the ways a chat was started: the ask panel, a method, quick ask, a quick button or
     * the right-click menu.
     */
    CHAT_TRIGGER_ASK_PANEL("chat_trigger_ask_panel"),
    CHAT_TRIGGER_METHOD("chat_trigger_method"),
    CHAT_TRIGGER_QUICK_ASK("chat_trigger_quick_ask"),
    CHAT_TRIGGER_QUICK_BUTTON("chat_trigger_quick_button"),
    CHAT_TRIGGER_RIGHT_CLICK("chat_trigger_right_click"),
    /**
     * These cover the completion switch, document, snippet and suggestion search, and problems
     * shown inline or in a panel.
     */
    CODE_COMPLETION_SWITCH("code_completion_switch"),
    CODE_DOC_NLP_SEARCH("code_doc_nlp_search"),
    CODE_DOC_SEARCH("code_doc_search"),
    CODE_PROBLEMS_INLAY("code_problems_inlay"),
    CODE_PROBLEMS_PANEL("code_problems_panel"),
    CODE_SNIPPET_NLP_SEARCH("code_snippet_nlp_search"),
    CODE_SNIPPET_SEARCH("code_snippet_search"),
    CODE_SUGGEST_SEARCH("code_suggest_search"),
    /**
     * These are inline chat and inline edit operations, opening a browser, prompt enhancing and
     * its undo, and inline suggestions being shown.
     */
    INLINE_CHAT_OPERATION("inline_chat_operation"),
    INLINE_EDIT_OPERATION("inline_edit_operation"),
    OPEN_BROWSER("open_browser"),
    PROMPT_ENHANCE_TRIGGER("prompt_enhance_trigger"),
    PROMPT_ENHANCE_UNDO("prompt_enhance_undo"),
    SHOW_INLINE_SUGGESTIONS("show_inline_suggestions");

    /**
     * getName returns this lowercase string, while Enum.name() still returns the uppercase
     * constant name, so the two differ for every constant.
     */
    private final String name;

    TrackEventTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
