// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): one picture (time in seconds).
package com.ivyio.sdk;

public class PictureInfo {
    public int type;
    public int time;
    public int format;
}
