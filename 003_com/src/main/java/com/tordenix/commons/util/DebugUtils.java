package com.tordenix.commons.util;

/**
 * Whether the toolkit runs in debug mode (set from the region settings at start).
 */
public final class DebugUtils {
    private static volatile boolean debug;

    private DebugUtils() {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setIsDebug(boolean isDebug) {
        debug = isDebug;
    }
}
