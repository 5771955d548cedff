// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): playback of a record file.
package com.ivyio.sdk;

public class OpenPlaybackArgsType3 {
    public String filePath;
}
