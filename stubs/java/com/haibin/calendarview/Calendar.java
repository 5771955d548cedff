// Stand-in for CalendarView's Calendar (com.haibin.calendarview, served by no registry): one day.
// toString gives yyyyMMdd, the key setSchemeDate looks days up by.
package com.haibin.calendarview;

import java.util.Locale;

public class Calendar {
    private int year;
    private int month;
    private int day;
    boolean currentDay;
    boolean currentMonth;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** Whether this is today. */
    public boolean isCurrentDay() {
        return currentDay;
    }

    /** Whether this day belongs to the month on show. */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    int key() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && ((Calendar) o).key() == key();
    }

    @Override
    public int hashCode() {
        return key();
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%04d%02d%02d", year, month, day);
    }
}
