/*
 * Each of the three methods returns its argument unchanged, so callers get back exactly the id
 * they pass, null included.
 */
package com.tordenix.intellij.cosy.util;

public class ActionUtil {

    public static String getActionId(String actionId) {
        return actionId;
    }

    public static String getActionIdWithLowerCase(String actionId) {
        return actionId;
    }

    public static String getActionIdWithAddPrefix(String actionId) {
        return actionId;
    }

}
