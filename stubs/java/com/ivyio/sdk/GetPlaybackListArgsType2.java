// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): record list query of the path-based devices.
package com.ivyio.sdk;

public class GetPlaybackListArgsType2 {
    public int startNo;
    public int startTime;
    public int endTime;
    public int recordType;
    public String recordPath;
}
