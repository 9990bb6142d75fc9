package com.tordenix.commons.log;

/**
 * A log level as a number: a line is printed when its level is greater than or equal to the
 * configured one, so the lower the configured level, the more is printed.
 */
public class Level {
    public static final Level DEBUG = new Level(1);
    public static final Level INFO = new Level(2);
    public static final Level WARN = new Level(3);
    public static final Level ERROR = new Level(4);

    private final int value;

    public Level(int value) {
        this.value = value;
    }

    public boolean isGreaterOrEqual(Level other) {
        return value >= other.value;
    }
}
