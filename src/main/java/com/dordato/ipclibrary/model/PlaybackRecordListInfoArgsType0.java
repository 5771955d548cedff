package com.dordato.ipclibrary.model;

import java.io.Serializable;

/**
 * A record given by its time range (epoch seconds).
 */
public class PlaybackRecordListInfoArgsType0 implements PlaybackRecordInfo, Serializable {
    public int channel;
    public int recordType;
    public long sTime;
    public long eTime;
}
