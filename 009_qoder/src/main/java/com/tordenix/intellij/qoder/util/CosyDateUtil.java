package com.tordenix.intellij.qoder.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Times of chat questions: the time of day for today's, the date and time for older ones.
 */
public class CosyDateUtil {

    private CosyDateUtil() {
    }

    public static String getAskTime(Date date) {
        if (date == null) {
            return "";
        }
        Calendar asked = Calendar.getInstance();
        asked.setTime(date);
        Calendar now = Calendar.getInstance();
        boolean today = asked.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && asked.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm").format(date);
    }
}
