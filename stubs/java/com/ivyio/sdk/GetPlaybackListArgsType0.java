// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): record list query by time (seconds), page startNo/cnt, type mask.
package com.ivyio.sdk;

public class GetPlaybackListArgsType0 {
    public int startNo;
    public int cnt;
    public int type;
    public long sTime;
    public long eTime;
}
