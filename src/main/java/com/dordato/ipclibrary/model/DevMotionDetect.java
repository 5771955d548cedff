package com.dordato.ipclibrary.model;

import java.io.Serializable;

/**
 * Motion detection of a camera. schedule holds 7 days of 48 half-hour bits; the area is either
 * rectangles (areaAmba) or 10 row bit masks (areaHisi), as the device reports it.
 */
public class DevMotionDetect implements Serializable {
    public int enable;
    public int linkage;
    public int snapInterval;
    public int triggerInterval;
    public int moveAlarmEnable;
    public int pirAlarmEnable;
    public int sensitivity;
    public long[] schedule = new long[7];
    public AreaInfo[] areaAmba;
    public long[] areaHisi;

    public static class AreaInfo implements Serializable {
        public int enable;
        public int x;
        public int y;
        public int width;
        public int height;
        public int sensitivity;
    }
}
