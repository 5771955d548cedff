// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): a page of time-based records.
package com.ivyio.sdk;

public class PlaybackRecordListArgsType0 {
    public int totalCnt;
    public int curCnt;
    public PlaybackRecordListInfoArgsType0[] list;
}
