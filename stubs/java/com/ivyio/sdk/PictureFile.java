// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): one fetched picture (JPEG bytes).
package com.ivyio.sdk;

public class PictureFile {
    public int time;
    public int type;
    public byte[] data;
}
