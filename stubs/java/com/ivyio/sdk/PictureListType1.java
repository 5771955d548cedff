// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): a page of pictures with direction data.
package com.ivyio.sdk;

public class PictureListType1 extends PictureListType0 {
    public PictureInfoEx[] listEx;
}
