/*
 * Provides small string checks used by search input handling: detecting Han or CJK-related
 * characters, detecting spaces, and collapsing whitespace runs.
 */
package com.tordenix.intellij.qoder.search.util;

import org.apache.commons.lang3.StringUtils;

public class StringCheckUtil {

    public static final String ONE_OR_MORE_SPACE = "\\s+";


    /**
     * Null or empty input is false. Otherwise it stops at the first character that isChineseChar
     * accepts.
     */
    public static boolean containChinese(String str) {
        if (StringUtils.isEmpty(str)) {
            return false;
        }

        char[] cs = str.toCharArray();
        for (char c : cs) {
            Character c1 = c;
            if (isChineseChar(c1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts Han script characters, plus any character in five punctuation or form blocks.
     * GENERAL_PUNCTUATION also holds non-CJK marks such as the em dash U+2014, so those count too.
     */
    public static boolean isChineseChar(char c) {
        Character.UnicodeScript sc = Character.UnicodeScript.of(c);
        if (sc == Character.UnicodeScript.HAN) {
            return true;
        }

        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS || ub == Character.UnicodeBlock.VERTICAL_FORMS) {
            return true;
        }
        return false;
    }

    /**
     * Checks only for the ASCII space, so a string that holds only tabs or newlines gives false.
     */
    public static boolean containBlank(String str) {
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        return str.contains(" ");
    }

    /**
     * 多个空格替换成单个空格符
     * @param str
     */
    public static String removeMultiSpace(String str) {
        // Any whitespace run, including tabs and newlines, becomes one space: "a \t\n b" gives "a
        // b". A null argument throws NullPointerException.
        return str.replaceAll(ONE_OR_MORE_SPACE, " ");
    }
}
