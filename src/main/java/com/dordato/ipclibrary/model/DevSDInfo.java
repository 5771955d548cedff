package com.dordato.ipclibrary.model;

/**
 * SD card state; spaces in bytes.
 */
public class DevSDInfo {
    public boolean isExist;
    public boolean sdFormatError;
    public long totalSpace;
    public long freeSpace;
}
