package com.dordato.ipclibrary.model;

/**
 * A hard disk of an NVR; spaces in kB.
 */
public class DiskInfo {
    public String name;
    public int busId;
    public int index;
    public int busType;
    public int state;
    public int busy;
    public long freeSpace;
    public long totalSpace;
}
