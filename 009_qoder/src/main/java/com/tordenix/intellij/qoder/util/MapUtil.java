/*
 * Returns the value's string form, or the default when the entry is missing or null; a null map
 * returns null instead of the default.
 */
package com.tordenix.intellij.qoder.util;

import java.util.Map;

public class MapUtil {

    public static String getStringOrDefault(Map<String, Object> paramsMap, String key, String defaultValue) {
        if (paramsMap == null) {
            return null;
        }
        return paramsMap.get(key) == null ? defaultValue : paramsMap.get(key).toString();
    }
}
