package com.dordato.ipclibrary.model;

import java.io.Serializable;

/**
 * Sound detection of a camera; schedule as in DevMotionDetect.
 */
public class DevAudioDetect implements Serializable {
    public int enable;
    public int linkage;
    public int snapInterval;
    public int triggerInterval;
    public int sensitivity;
    public long[] schedule = new long[7];
}
