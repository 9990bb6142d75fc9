/*
 * Formats epoch-millisecond timestamps as text with a SimpleDateFormat pattern, falling back to
 * the default pattern when none is passed.
 */
package com.tordenix.intellij.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static final String DEFAULT_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 获取时间
     *
     * @param timestamp 时间戳
     * @param pattern   格式 如："yyyy-MM-dd HH:mm:ss"
     */
    public static String getTimeFromTimestamp(String pattern, long timestamp) {
        String result = "";
        try {
            Date date = new Date(timestamp);
            // A new formatter is made on each call and uses the JVM default time zone; an invalid
            // pattern throws and yields "". With the default pattern, 0 gives "1970-01-01
            // 00:00:00" under UTC.
            DateFormat df = new SimpleDateFormat(pattern);
            result = df.format(date);
        } catch (Exception e) {
            result = "";
        }
        return result;
    }
    
    public static String getTimeFromTimestamp(long timestamp) {
        return getTimeFromTimestamp(DEFAULT_TIME_PATTERN, timestamp);
    }
}
