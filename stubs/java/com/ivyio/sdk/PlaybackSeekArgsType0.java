// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): seek to a time (ms since the epoch).
package com.ivyio.sdk;

public class PlaybackSeekArgsType0 {
    public long seekTime;
}
