/*
 * Turns a date string into a CustomDateCalendar without checking that the day exists.
 */
package com.dordato.playback;

public class CalendarUtils {

    /**
     * "yyyy-MM-dd" 转为日期
     */
    public static CustomDateCalendar setChoseDayIsOutDate(String date) {
        // Expects three hyphen-separated numbers and keeps the month 1-based as written. Fewer
        // parts throw ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException,
        // which analyseCloudDateData catches.
        String[] parts = date.trim().split("-");
        CustomDateCalendar calendar = new CustomDateCalendar();
        calendar.year = Integer.parseInt(parts[0]);
        calendar.month = Integer.parseInt(parts[1]);
        calendar.day = Integer.parseInt(parts[2]);
        return calendar;
    }
}
