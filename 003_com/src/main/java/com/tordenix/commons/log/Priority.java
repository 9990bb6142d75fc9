package com.tordenix.commons.log;

/**
 * The process-wide log level of the consoles: -1 until the first console sets it (1 in debug mode,
 * 2 otherwise, see {@link Level}).
 */
public class Priority {
    private static volatile int priotity = -1;

    public static int getPriotity() {
        return priotity;
    }

    public static void setPriotity(int value) {
        priotity = value;
    }
}
