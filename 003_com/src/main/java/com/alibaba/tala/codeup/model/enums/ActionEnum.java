/*
 * Catalogue of user actions, each holding three strings: a one-digit category in ac, a four-digit
 * operation code in op, and a lowercase, underscore-separated description. In every constant
 * listed, op begins with the same digit as ac, so the category can be read from either field. The
 * constructor stores all three values, the getters expose them, and the setters replace them on
 * the shared constant, so any later read by any caller sees the new value.
 */
package com.alibaba.tala.codeup.model.enums;

public enum ActionEnum {

    /**
     * Category "0" holds the tool-window actions; each op code is the category digit followed by a
     * three-digit sequence, e.g. "0" plus "001" gives "0001".
     */
    CREATE_TALA_TOOL_WINDOW("0", "0001", "create_tala_tool_window"),
    CREATE_AONE_TOOL_WINDOW("0", "0002", "create_aone_tool_window"),
    LOGIN("1", "1001", "login"),
    ISSUE_EDIT("2", "2002", "issue_edit"),
    ISSUE_DELETE("2", "2002", "issue_delete"),
    ISSUE_CREATE("2", "2003", "issue_create"),
    ISSUE_CLOSE("2", "2004", "issue_close"),
    ISSUE_OPEN_HISTORY_CODE("2", "2005", "issue_open_history_code"),
    ISSUE_LIST_NEXT_PAGE("2", "2006", "issue_list_next_page"),
    ISSUE_LIST_PREVIOUS_PAGE("2", "2007", "issue_list_previous_page"),
    ISSUE_LIST_REFRESH("2", "2008", "issue_list_refresh"),
    ISSUE_LOCATE("2", "2009", "issue_locate"),
    ISSUE_OPEN_CODE_IN_BROWSER("2", "2010", "issue_open_code_in_browser"),
    ISSUE_CHANGE_STATUS("2", "2011", "issue_change_status"),
    ISSUE_LIST_FIRST_PAGE("2", "2012", "issue_list_first_page"),
    ISSUE_LIST_LAST_PAGE("2", "2013", "issue_list_last_page"),
    ISSUE_LIST_CURRENT_PAGE("2", "2014", "issue_list_current_page"),
    ISSUE_LIST_EXPORT_AS_CSV_FILE("2", "2015", "issue_list_export_as_csv_file"),
    ISSUE_LIST_EXPORT_AS_JSON_FILE("2", "2016", "issue_list_export_as_json_file"),
    PLUGIN_UPDATE("3", "3001", "plugin_update"),
    HELP("4", "4001", "help"),
    FEEDBACK("4", "4002", "feedback"),
    GROUP_ADD("5", "5001", "group_add"),
    GROUP_CREATE("5", "5002", "group_create"),
    TALA_TASK_CREATE("6", "6001", "tala_task_create"),
    TALA_TASK_COMPLETE("6", "6002", "tala_task_complete"),
    TALA_TASK_LOCATE_ISSUES("6", "6003", "tala_task_locate_issues"),
    TALA_TASK_REFRESH_LIST("6", "6004", "tala_task_refresh_list"),
    TALA_TASK_CREATE_WITH_COMMITS("6", "6005", "tala_task_create_with_commits"),
    TALA_TASK_CREATE_WITH_BRANCHES("6", "6006", "tala_task_create_with_branches"),
    TALA_TASK_APPEND_REVISIONS("6", "6007", "tala_task_append_revisions"),
    TALA_TASK_EDIT("6", "6008", "tala_task_edit"),
    TALA_TASK_PUSH("6", "6009", "tala_task_push"),
    TALA_TASK_SHOW_CURRENT_APP_RELATED("6", "6010", "tala_task_show_current_app_related"),
    TALA_TASK_SHOW_DETAIL("6", "6011", "tala_task_show_detail"),
    TALA_TASK_SHOW_RELATED_ISSUES("6", "6012", "tala_task_show_related_issues"),
    AONE_REVIEW_CREATE("7", "7001", "aone_review_create"),
    AONE_REVIEW_EDIT("7", "7002", "aone_review_edit"),
    AONE_REVIEW_APPROVE("7", "7003", "aone_review_approve"),
    AONE_REVIEW_REFRESH_LIST("7", "7004", "aone_review_refresh_list"),
    AONE_REVIEW_SHOW_DETAIL("7", "7005", "aone_review_show_detail"),
    AONE_REVIEW_SELECT_ALL("7", "7006", "aone_review_select_all"),
    AONE_REVIEW_SELECT_NONE("7", "7007", "aone_review_select_none"),
    AONE_REVIEW_SHOW_INFO("7", "7008", "aone_review_show_info"),
    AONE_REVIEW_TOGGLE_COMMENTS("7", "7009", "aone_review_toggle_comments"),
    AONE_REVIEW_OPEN_WEB_LINK("7", "7010", "aone_review_open_web_link"),
    AONE_REVIEW_SHOW_REVIEWERS("7", "7011", "aone_review_show_reviewers"),
    AONE_REVIEW_MERGE("7", "7012", "aone_review_merge"),
    AONE_REVIEW_CLOSE("7", "7013", "aone_review_close"),
    AONE_REVIEW_REOPEN("7", "7014", "aone_review_reopen"),
    AONE_COMMENT_REFRESH_LIST("8", "8001", "aone_comment_refresh_list"),
    AONE_COMMENT_LOCATE("8", "8002", "aone_comment_locate"),
    AONE_COMMENT_RESOLVE("8", "8003", "aone_comment_resolve"),
    AONE_COMMENT_CREATE("8", "8004", "aone_comment_create"),
    AONE_COMMENT_JUMP_TO_SOURCE("8", "8005", "aone_comment_jump_to_source"),
    /**
     * The description puts the verb first, unlike the constant name, so code that needs this
     * string must call getDesc and not build it from name().
     */
    CODEUP_ORGANIZATION_FILTER_EXPAND("9", "9001", "expand_codeup_organization_filter"),
    /**
     * The lone semicolon ends the constant list so fields and the constructor can follow; Java
     * accepts the trailing comma before it.
     */
    ;
    /**
     * Category digit shared by related actions, e.g. "2" for every issue action and "7" for every
     * review action.
     */
    private String ac;
    /**
     * Four-digit operation code: the category digit followed by a sequence number within that
     * category.
     */
    private String op;
    private String desc;

    /**
     * Runs once per constant when the enum class initialises, copying the three literals from the
     * constant list.
     */
    ActionEnum(String ac, String op, String desc) {
        this.ac = ac;
        this.op = op;
        this.desc = desc;
    }

    public String getAc() {
        return ac;
    }

    /**
     * Each constant is a single shared instance, so this change is seen by every caller that reads
     * ac afterwards, not only by the caller that made it.
     */
    public void setAc(String ac) {
        this.ac = ac;
    }

    public String getOp() {
        return op;
    }

    /**
     * Same shared-instance effect as setAc: the new op code replaces the listed one for all
     * readers.
     */
    public void setOp(String op) {
        this.op = op;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
