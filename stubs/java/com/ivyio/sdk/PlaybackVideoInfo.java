// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): length of an opened record file.
package com.ivyio.sdk;

public class PlaybackVideoInfo {
    public int totalFrame;
    public int totalTime;
}
