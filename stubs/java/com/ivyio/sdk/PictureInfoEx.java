// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): direction data of a picture.
package com.ivyio.sdk;

public class PictureInfoEx {
    public int weight;
    public int direction;
}
