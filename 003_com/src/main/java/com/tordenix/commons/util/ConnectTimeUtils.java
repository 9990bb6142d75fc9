package com.tordenix.commons.util;

/**
 * The connect timeout, in milliseconds, of SSH connections and cloud API calls (20 s unless the
 * user sets another).
 */
public final class ConnectTimeUtils {
    private static volatile int connectTimeout = 20000;

    private ConnectTimeUtils() {
    }

    public static int getConnectTimeout() {
        return connectTimeout;
    }

    public static void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }
}
