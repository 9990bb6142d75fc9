/*
 * Null or empty text means true; otherwise Boolean.parseBoolean applies, so "yes" gives false.
 */
package com.tordenix.intellij.cosy.util;

public class BooleanUtils {

    /**
     * 空值返回 true，否则按 Boolean.parseBoolean 解析
     */
    public static boolean parseBooleanDefaultTrue(String enable) {
        if (enable == null || enable.isEmpty()) {
            return true;
        }
        return Boolean.parseBoolean(enable);
    }
}
