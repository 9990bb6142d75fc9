package com.tordenix.commons.util;

import java.util.regex.Pattern;

/**
 * String helpers of the toolkit library.
 */
public final class StringUtils {
    private static final Pattern BLANK = Pattern.compile("\\s*|\t|\r|\n");

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /** The text without spaces, tabs and line breaks. */
    public static String replaceBlank(String s) {
        return s == null ? null : BLANK.matcher(s).replaceAll("");
    }
}
