package com.dordato.ipclibrary.model;

import java.io.Serializable;

/**
 * Scheduled SD recording; schedule as in DevMotionDetect.
 */
public class ScheduleRecordConfig implements Serializable {
    public int isEnable;
    public int isEnableAudio;
    public int recordLevel;
    public int spaceFullMode;
    public int streamType;
    public long[] schedule = new long[7];
}
