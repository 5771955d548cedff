// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): a page of record paths.
package com.ivyio.sdk;

public class PlaybackRecordListArgsType2 {
    public int totalCnt;
    public int curCnt;
    public String[] recordInfo;
}
