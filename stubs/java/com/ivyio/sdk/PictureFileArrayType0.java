// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): fetched pictures.
package com.ivyio.sdk;

public class PictureFileArrayType0 {
    public PictureFile[] files;
}
