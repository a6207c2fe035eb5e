/*
 * Formats times with SimpleDateFormat in the default locale and time zone. Each call builds its
 * own formatter, and the day-offset helpers share format.
 */
package com.dravetix.position.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String convertTime(long millis, String pattern) {
        // millis are epoch milliseconds.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String getSystemTime(String pattern) {
        return convertTime(System.currentTimeMillis(), pattern);
    }

    /**
     * The label under 今天/昨天/前天, e.g. "05月17日" for dayOffset -1 on 18 May.
     */
    public static String getMonthAndDay(int dayOffset) {
        return format(dayOffset, "MM月dd日");
    }

    /**
     * The day sent to the server's history query, "yyyy-MM-dd".
     */
    public static String getMonthAndDayTimeFormat(int dayOffset) {
        return format(dayOffset, "yyyy-MM-dd");
    }

    private static String format(int dayOffset, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // The offset may cross months or years: on the first of a month, -1 gives the last day of
        // the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }
}
