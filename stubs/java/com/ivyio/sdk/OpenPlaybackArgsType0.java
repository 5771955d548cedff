// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): playback of a time range (seconds).
package com.ivyio.sdk;

public class OpenPlaybackArgsType0 {
    public int argsType;
    public int streamType;
    public long sTime;
    public long eTime;
}
