package com.tordenix.intellij.qoder.service.model;

import com.tordenix.intellij.qoder.service.FeatureService;

/**
 * Tuning values of completion, next edit and chat. The Feature entries may be changed by the
 * language server's experimental features; the plain constants are fixed.
 */
public final class Features {
    public static final Feature COMPLETION_AUTO_DELAY = new Feature("completion.auto.delay", "300");

    public static final Feature COMPLETION_AUTO_COMMENT_DELAY = new Feature("completion.auto.comment.delay", "800");

    /**
     * "default" for the rule-based delay, "TypeSpeed" for a delay that follows the typing speed.
     */
    public static final Feature COMPLETION_AUTO_DELAY_STRATEGY = new Feature("completion.auto.delay.strategy", "default");

    public static final Feature QUERY_REF_FROM_IDE_INHERIT_MAX_DEPTH = new Feature("query.ref.inherit.max.depth", "5");

    public static final Feature QUERY_REF_FROM_IDE_INHERIT_MAX_COUNT = new Feature("query.ref.inherit.max.count", "20");

    public static final Feature REPORT_TEXT_CHANGE_STRATEGY = new Feature("report.text.change.strategy", "fixed");

    public static final Feature COMMON_CHAT_DEFAULT_MODE = new Feature("common.chat.default.mode", "agent");

    public static final long COMPLETION_AUTO_MIN_DELAY = 100L;

    public static final long COMPLETION_AUTO_MAX_DELAY = 1000L;

    public static final long COMPLETION_AUTO_TYPE_SPEED_EXT_DELAY = 80L;

    public static final long INLINE_EDIT_AUTO_TRIGGER_DELAY = 500L;

    public static final long INLINE_EDIT_ACCEPT_TRIGGER_DELAY = 100L;

    public static final long INLINE_EDIT_CURSOR_TRIGGER_DELAY = 800L;

    public static final boolean INLINE_EDIT_CURSOR_TRIGGER_ONLY_WHEN_ERROR = true;

    public static final boolean COMPLETION_CACHE_DIFF_CLIP_ENABLE = true;

    public static final boolean COMPLETION_COMMENT_LIMIT_ENABLE = true;

    public static final boolean COMPLETION_DISPOSE_AFTER_ACTIONS_ENABLE = true;

    public static final boolean COMPLETION_ACCEPT_PRELOAD_ENABLE = false;

    public static final int AGENT_TESTCASE_MAX_METHOD_COUNT = 10;

    private Features() {
    }

    /**
     * A named value with its default; the language server's value wins when it sent one.
     */
    public static final class Feature {
        private final String key;

        private final String defaultValue;

        Feature(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String stringValue() {
            return FeatureService.getInstance().getFeature(key, defaultValue);
        }

        public long longValue() {
            try {
                return Long.parseLong(stringValue().trim());
            } catch (NumberFormatException e) {
                return Long.parseLong(defaultValue);
            }
        }

        public int intValue() {
            return (int) longValue();
        }
    }
}
