// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): a page of pictures.
package com.ivyio.sdk;

public class PictureListType0 extends PictureList {
    public int curCount;
    public int totalCount;
    public PictureInfo[] list;
}
