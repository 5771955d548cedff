// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): seek to an offset in a record file (ms).
package com.ivyio.sdk;

public class PlaybackSeekArgsType3 {
    public int seekTime;
}
