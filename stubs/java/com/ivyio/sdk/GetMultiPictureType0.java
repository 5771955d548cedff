// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): pictures to fetch.
package com.ivyio.sdk;

public class GetMultiPictureType0 {
    public int countOfUsed;
    public PictureInfo[] pictureInfo;
}
