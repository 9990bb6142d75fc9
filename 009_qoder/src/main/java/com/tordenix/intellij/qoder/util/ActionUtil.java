/*
 * Rewrites action identifiers only when CosyConfig reports Qoder enabled, by substring replacement
 * or by prefixing; null input or the disabled case returns the argument unchanged.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.common.CosyConfig;

public class ActionUtil {
    public static String getActionId(String actionId) {
        // Replacement is case-sensitive and covers every occurrence, so "CosyAskAction" becomes
        // "QoderAskAction" while "cosyAsk" is left alone.
        return null != actionId && CosyConfig.isQoderEnabled() ? actionId.replace("Cosy", "Qoder") : actionId;
    }

    public static String getActionIdWithLowerCase(String actionId) {
        return null != actionId && CosyConfig.isQoderEnabled() ? actionId.replace("cosy", "qoder") : actionId;
    }

    public static String getActionIdWithAddPrefix(String actionId) {
        return null != actionId && CosyConfig.isQoderEnabled() ? "Qoder" + actionId : actionId;
    }
}
