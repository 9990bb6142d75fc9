/*
 * Maps plugin action ids to Qoder names when CosyConfig reports Qoder enabled; when it is
 * disabled, or the id is null, each method returns its argument unchanged.
 */
package com.tordenix.intellij.cosy.util;

import com.tordenix.intellij.cosy.common.CosyConfig;

public class ActionUtil {

    /**
     * 按是否开启 Qoder 返回 actionId, Cosy -> Qoder
     */
    public static String getActionId(String actionId) {
        if (null != actionId && CosyConfig.isQoderEnabled()) {
            return actionId.replace("Cosy", "Qoder");
        }
        return actionId;
    }

    /**
     * Lower-case variant: every "cosy" is replaced, so "cosyChat" becomes "qoderChat".
     */
    public static String getActionIdWithLowerCase(String actionId) {
        if (null != actionId && CosyConfig.isQoderEnabled()) {
            return actionId.replace("cosy", "qoder");
        }
        return actionId;
    }

    /**
     * Prepends instead of replacing, so "Chat" becomes "QoderChat".
     */
    public static String getActionIdWithAddPrefix(String actionId) {
        if (null != actionId && CosyConfig.isQoderEnabled()) {
            return "Qoder" + actionId;
        }
        return actionId;
    }
}
