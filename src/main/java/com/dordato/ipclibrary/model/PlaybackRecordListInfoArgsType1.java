package com.dordato.ipclibrary.model;

import java.io.Serializable;

/**
 * A record given by its path on the SD card, /dir/type_yyyyMMdd_HHmmss.avi.
 */
public class PlaybackRecordListInfoArgsType1 implements PlaybackRecordInfo, Serializable {
    public String recordPath;
}
