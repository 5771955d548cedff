// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): a record to download (seconds).
package com.ivyio.sdk;

public class DownloadRecord {
    public int channel;
    public int startTime;
    public int endTime;
    public int recordType;
}
