// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): picture list query (with direction data).
package com.ivyio.sdk;

public class SearchPictureType1 {
    public int sTime;
    public int eTime;
    public int type;
    public int startNo;
    public int count;
}
