// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): one time-based record (seconds).
package com.ivyio.sdk;

public class PlaybackRecordListInfoArgsType0 {
    public int channel;
    public int recordType;
    public long sTime;
    public long eTime;
}
