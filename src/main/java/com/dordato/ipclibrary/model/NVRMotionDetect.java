package com.dordato.ipclibrary.model;

import java.io.Serializable;

/**
 * Motion detection of an NVR channel; area holds rowNumber row masks of colNumber bits.
 */
public class NVRMotionDetect implements Serializable {
    public int channel;
    public int enable;
    public int linkage;
    public int snapInterval;
    public int triggerInterval;
    public int moveAlarmEnable;
    public int pirAlarmEnable;
    public int sensitivity;
    public int rowNumber;
    public int colNumber;
    public long[] schedule = new long[7];
    public int[] area;
}
