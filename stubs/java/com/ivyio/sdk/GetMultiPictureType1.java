// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): pictures to fetch, with direction data.
package com.ivyio.sdk;

public class GetMultiPictureType1 extends GetMultiPictureType0 {
    public PictureInfoEx[] pictureInfoEx;
}
