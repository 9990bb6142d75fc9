/*
 * Holds string constants used as action labels; the class has no behaviour, so callers only read
 * these fields.
 */
package com.tordenix.intellij.qoder.ui.search.track;

public class ActionConstant {
    /**
     * Holds mouse_select, not a value matching the field name, so any code comparing against
     * recorded labels must use this string.
     */
    public static final String MOUSE_ENTER = "mouse_select";
    public static final String KEY_ENTER = "key_enter";
    public static final String MOUSE_CLICK = "mouse_click";
    public static final String ENLARGE_OPEN = "enlarge_open";
    public static final String MOUSE_SCROLL = "mouse_scroll";
    public static final String REPO_JUMP = "repo_jump";
    public static final String CLICK_ANSWER = "click_answer";
    public static final String CLICK_CONTENT = "click_content";
    public static final String CLICK_BROWSER = "click_browser";
    public static final String CLICK_LICENSE = "qa_content_license_click";
    public static final String SCROLL_CONTENT = "qa_content_scroll";
    /**
     * Unlike the other values, this one ends with a colon, so any text appended after it reads as
     * a label followed by a detail.
     */
    public static final String WEB_ERROR = "web_error:";
    public static final String CHAT_PREVIEW_ZOOM_IN = "zoom_in";
    public static final String CHAT_PREVIEW_ZOOM_OUT = "zoom_out";
    public static final String CHAT_PREVIEW_AS_PREVIEW = "as_preview";
    public static final String CHAT_PREVIEW_AS_CODE = "as_code";
    /**
     * The success, fail and unsupport values form a set of three outcomes, separate from the zoom
     * and view labels above.
     */
    public static final String CHAT_PREVIEW_RESULT_SUCCESS = "success";
    public static final String CHAT_PREVIEW_RESULT_FAIL = "fail";
    public static final String CHAT_PREVIEW_RESULT_UNSUPPORT = "unsupport";
    public static final String CHAT_EXPORT_MARKDOWN = "markdown";
    public static final String CHAT_EXPORT_PNG = "png";
}
