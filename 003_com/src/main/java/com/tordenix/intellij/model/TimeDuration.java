/*
 * Describes a time window either relative to the current time or as fixed epoch seconds. With now
 * true, from and to are offsets in seconds subtracted from the current time, so positive values
 * lie in the past and negative ones in the future. With now false, they are returned as given. The
 * static presets are all relative, and each name is a display label.
 */
package com.tordenix.intellij.model;

import com.tordenix.intellij.util.DateUtils;

public class TimeDuration {

    public static TimeDuration ONE_MINUTE = new TimeDuration("1分钟(相对)", 60, 0, true);
    public static TimeDuration FIVE_MINUTE = new TimeDuration("5分钟(相对)", 5 * 60, 0, true);
    public static TimeDuration FIFTEEN_MINUTE = new TimeDuration("15分钟(相对)", 15 * 60, 0, true);
    public static TimeDuration ONE_HOUR = new TimeDuration("1小时(相对)", 3600, 0, true);
    public static TimeDuration FOUR_HOUR = new TimeDuration("4小时(相对)", 4 * 3600, 0, true);

    /**
     * The "around" presets use a negative to, so TEN_SECOND_AROUND spans now minus 10 s to now
     * plus 10 s.
     */
    public static TimeDuration TEN_SECOND_AROUND = new TimeDuration("前后10秒钟", 10, -10, true);
    public static TimeDuration ONE_MINUTE_AROUND = new TimeDuration("前后1分钟", 60, -60, true);
    public static TimeDuration FIVE_MINUTE_AROUND = new TimeDuration("前后5分钟", 5 * 60, -5 * 60, true);
    public static TimeDuration TEN_MINUTE_AROUND = new TimeDuration("前后10分钟", 10 * 60, -10 * 60, true);


    private final String DEFAULT_CONCAT_STR = "-";

    private String name;
    private long from;
    private long to;

    private boolean now;

    public TimeDuration(String name, long from, long to, boolean now) {
        this.name = name;
        this.from = from;
        this.to = to;
        this.now = now;
    }

    public String getDurationText() {
        return getDurationText("yyyy-MM-dd HH:mm:ss", DEFAULT_CONCAT_STR);
    }

    public String getDurationText(String pattern, String concatStr) {
        // Timestamps are in seconds and are multiplied by 1000 for DateUtils; each end reads the
        // clock separately.
        return DateUtils.getTimeFromTimestamp(pattern, getFromTimestamp() * 1000) + concatStr + DateUtils.getTimeFromTimestamp(pattern, getToTimestamp() * 1000);
    }

    public long getFromTimestamp() {
        // E.g. FIVE_MINUTE at 1,000,000 s gives from 999,700 and to 1,000,000, since its to offset
        // is 0.
        return now ? System.currentTimeMillis() / 1000 - from : from;
    }

    public long getToTimestamp() {
        return now ? System.currentTimeMillis() / 1000 - to : to;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    public boolean getNow() {
        return now;
    }
}
