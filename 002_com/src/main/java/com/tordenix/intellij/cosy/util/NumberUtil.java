package com.tordenix.intellij.cosy.util;

/**
 * Number conversions for values read from untyped maps and JSON.
 */
public class NumberUtil {

    /**
     * A number gives its int value, a numeric string is parsed; anything else, null included,
     * gives null.
     */
    public static Integer objectToInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
