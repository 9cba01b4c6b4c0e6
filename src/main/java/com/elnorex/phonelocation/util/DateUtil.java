package com.elnorex.phonelocation.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * The day label "MM-dd" of today plus offsetDays (0 today, -1 yesterday).
     */
    public static String getDisplayDate(int offsetDays) {
        return format(dayMillis(offsetDays), "MM-dd");
    }

    /**
     * The day "yyyy-MM-dd" of today plus offsetDays, as the server takes it.
     */
    public static String getQueryDate(int offsetDays) {
        return format(dayMillis(offsetDays), "yyyy-MM-dd");
    }

    public static String format(long millis, String pattern) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    private static long dayMillis(int offsetDays) {
        // Keeps the current time of day; only the day moves.
        Calendar calendar = Calendar.getInstance();
        // Rolls over months and years, e.g. -1 on the first of a month gives the last day of the
        // previous month.
        calendar.add(Calendar.DAY_OF_MONTH, offsetDays);
        return calendar.getTimeInMillis();
    }
}
