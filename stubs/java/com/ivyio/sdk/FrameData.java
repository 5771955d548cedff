// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): one audio or video frame; pts in ms, key 1 for a key frame.
package com.ivyio.sdk;

public class FrameData {
    public byte[] data;
    public int dataLen;
    public int key;
    public int video_w;
    public int video_h;
    public int frameTag;
    public int fmt;
    public int video_frameRate;
    public long pts;
}
