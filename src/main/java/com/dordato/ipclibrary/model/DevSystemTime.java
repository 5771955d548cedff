package com.dordato.ipclibrary.model;

/**
 * Device clock. timeZone is the negated UTC offset in seconds; dst is the saving in minutes.
 */
public class DevSystemTime {
    public int year;
    public int mon;
    public int day;
    public int hour;
    public int minute;
    public int sec;
    public int timeZone;
    public int timeSource;
    public int dateFormat;
    public int timeFormat;
    public int dst;
    public int isDst;
    public String ntpServer;
}
