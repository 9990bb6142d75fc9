// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.text;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {
    /**
     * The date pattern is fixed to year-month-day in this stub; the platform's date format follows
     * the system's locale settings.
     */
    private static final SyncDateFormat DATE = new SyncDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
    private static final SyncDateFormat TIME = new SyncDateFormat(new SimpleDateFormat("HH:mm"));

    private DateFormatUtil() {
    }

    public static SyncDateFormat getDateFormat() {
        return DATE;
    }

    public static String formatDate(Date date) {
        return DATE.format(date);
    }

    public static String formatPrettyDateTime(Date date) {
        return formatPrettyDateTime(date.getTime());
    }

    /** "Today 10:30", "Yesterday 10:30", else the date and time. */
    public static String formatPrettyDateTime(long time) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        String clock = TIME.format(new Date(time));
        if (time >= today) return "Today " + clock;
        if (time >= today - 24L * 3600 * 1000) return "Yesterday " + clock;
        return DATE.format(new Date(time)) + " " + clock;
    }
}
