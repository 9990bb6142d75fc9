package com.tordenix.commons.util;

/**
 * Extra parameters sent along with the requests of the current thread (the plugin version).
 */
public final class ExtendParamsUtils {
    private static final ThreadLocal<String> PARAMS = new ThreadLocal<>();

    private ExtendParamsUtils() {
    }

    public static void writeParams(String params) {
        PARAMS.set(params);
    }

    public static String readParams() {
        return PARAMS.get();
    }

    public static void clean() {
        PARAMS.remove();
    }
}
