/*
 * Plain holder of one channel's settings: int flags and a schedule of seven entries, one per day.
 */
package com.dordato.ipclibrary.model;

/**
 * Human shape detection of an NVR channel.
 */
public class NVRPedestrianDetectConfig {
    public int channel;
    public int isEnable;
    public int linkage;
    public int snapInterval;
    public int triggerInterval;
    public int sensitivity;
    public int isTrackEnable;
    public int isDrawBox;
    public long[] schedule = new long[7];
}
