/*
 * Collects fixed limits, delays, indexes and tag strings for the search and chat UI, plus the
 * plugin id and display name, which are computed at run time through a nested holder class. Most
 * members are compile-time constants that javac copies into callers, so a change here needs the
 * using classes recompiled.
 */
package com.tordenix.intellij.cosy.ui.search;

import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;

public class Constants {

    public static final int MAX_PAGE = 5;

    public static final int MAX_PAGE_SIZE = 10;

    public static final int QA_CONTENT_PAGE_SIZE = 100;

    /**
     * A negative value, outside the range of real page counts, that acts as a marker rather than a
     * limit.
     */
    public static final int PAGE_LESS_MAX_PAGE = -1;

    public static final int SUGGEST_SIZE = 30;

    public static final int SUGGEST_NLP_SIZE = 10;

    public static final int SUGGEST_DELAY_TIME = 500;

    public static final int COMPLETION_DELAY_TIME = 10;

    public static final int MOUSE_FOCUS_TIME = 50;

    public static final int TIME_OUT = 10000;

    public static final int TIME_OUT_SHORT = 3000;

    public static final int TIME_OUT_LONG = 60000;

    public static final int MAX_SEARCH_SIZE = 300;

    public static final int MAX_CHAT_INPUT_LENGTH = 12000;

    public static final int MAX_KEYWORD_SIZE = 45;

    public static final int MAX_TITLE_SIZE = 60;

    public static final int SUGGEST_COLUMN_SIZE = 11;

    public static final String NO_NET_ERR_MSG = "Failed to call remote for searching es";

    public static final int CODE_SNIPPET_INDEX = 0;

    public static final int CODE_DOC_INDEX = 1;

    public static final String ABOUT_URL = "https://help.example/wiki";

    public static final String ERROR_LICENSE = "error";

    public static final String NULL_LICENSE = "null";

    public static final String OTHER_LICENSE = "Other";

    public static final String STACK_OVERFLOW = "StackOverflow";

    /**
     * A regular-expression pattern, not a literal dot: the backslash makes split or replaceAll
     * match only '.', where an unescaped dot would match any character.
     */
    public static final String PERIOD = "\\.";

    public static final String SPACE = " ";

    public static final char UNDERLINE = '_';

    /**
     * Not a compile-time constant, so unlike the fields above it is not inlined; it is set while
     * Constants is initialized, and that also initializes PluginIdHolder.
     */
    public static final String PLUGIN_ID = PluginIdHolder.PLUGIN_ID;

    public static final String PLUGIN_NAME = PluginIdHolder.PLUGIN_NAME;

    public static final String PLUGIN_STATUSBAR_ID = "com.tordenix.intellij.cosy.widget";

    public static final int CHAT_BOARD_LEFT_MARGIN = 12;

    public static final int CHAT_BOARD_RIGHT_MARGIN = 12;

    public static final String TAG_TYPE_TASK = "task";

    public static final String TAG_TYPE_CONTEXT = "context";

    public static final String TAG_TYPE_AGENT = "agent";

    public static final String FILE_TYPE_IMAGE = "image";

    public static final int CONTEXT_MAX_IMAGE_SIZE = 5;
    private static class PluginIdHolder {
        private static final String PLUGIN_ID = CosyConfig.getFeature(BuildFeature.PLUGIN_ID.getKey(),"com.tordenix.intellij.cosy");
        /**
         * Chooses between two fixed names by a configuration flag read once, so a later change of
         * that flag does not change this value.
         */
        private static final String PLUGIN_NAME = CosyConfig.isQoderEnabled() ? "Qoder" : "Lingma";
    }
}
