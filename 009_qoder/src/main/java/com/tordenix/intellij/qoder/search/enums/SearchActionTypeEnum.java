/*
 * Labels for what started a search. Each string is the constant name in lowercase, for example
 * INTENTION_CLICK_TRIGGER is "intention_click_trigger", which the intention action sends.
 */
package com.tordenix.intellij.qoder.search.enums;

public enum SearchActionTypeEnum {
    SEARCH_BAR_TRIGGER("search_bar_trigger"),
    RECOMMEND_BAR_TRIGGER("recommend_bar_trigger"),
    RIGHT_CLICK_TRIGGER("right_click_trigger"),
    CHANGE_TAB_TRIGGER("change_tab_trigger"),
    INTENTION_CLICK_TRIGGER("intention_click_trigger"),
    DELETE_LABEL_TRIGGER("delete_label_trigger"),
    EDIT_LABEL_TRIGGER("edit_label_trigger"),
    POPULAR_CLICK_TRIGGER("popular_click_trigger"),
    ADD_TAG_TRIGGER("add_tag_trigger"),
    MOUSE_SCROLL_TRIGGER("mouse_scroll_trigger"),
    CLICK_CONTENT_TRIGGER("click_content_trigger"),
    CLICK_OVERVIEW_TRIGGER("click_overview_trigger"),
    SOURCE_FILTER_TRIGGER("source_filter_trigger"),

    CONSOLE_LOG_TRIGGER("console_log_trigger"),
    CONSOLE_PROBLEMS_TRIGGER("console_problems_trigger"),
    ;

    private final String type;

    SearchActionTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
