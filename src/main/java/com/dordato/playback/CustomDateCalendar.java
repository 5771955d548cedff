/*
 * Plain holder of year, month and day, all starting at 0.
 */
package com.dordato.playback;

/**
 * 日期，month 从 1 开始。
 */
public class CustomDateCalendar {
    public int year;
    public int month;
    public int day;

    public CustomDateCalendar() {
    }
}
