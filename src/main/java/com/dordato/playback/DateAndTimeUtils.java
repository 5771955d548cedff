/*
 * Small date helpers that use the device's default time zone and locale.
 */
package com.dordato.playback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateAndTimeUtils {

    public static String getDateString(String pattern, long timeMs) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMs));
    }

    /**
     * 本地时区该日 0 点的秒级时间戳，month 从 0 开始
     */
    public static long dateToUTC(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight rather than the current time
        // on that day.
        calendar.clear();
        calendar.set(year, month, day);
        // Converts milliseconds to seconds. Because month is 0-based, (year, 0, 1) gives local
        // midnight of January 1.
        return calendar.getTimeInMillis() / 1000;
    }

    public static String getCurrentDate() {
        return getDateString("yyyy-MM-dd", System.currentTimeMillis());
    }
}
