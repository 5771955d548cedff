// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): picture list query.
package com.ivyio.sdk;

public class SearchPictureType0 {
    public int sTime;
    public int eTime;
    public int type;
    public int startNo;
    public int count;
}
