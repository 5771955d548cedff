/*
 * Plain data holder for one NVR channel's camera; only devName has a default.
 */
package com.dordato.ipclibrary.model;

import java.io.Serializable;

/**
 * A camera on a channel of an NVR.
 */
public class NVRIPCInfo implements Serializable {
    public int channel;
    public int isOnline;
    public int batteryLevel;
    public int powerStatus;
    public int protocol;
    public int temperature;
    public int workState;
    public int wifiLevel;
    public String ip;
    public String appVer;
    public String sysVer;
    public String macAddr;
    /**
     * Starts as an empty string, while the other string fields start as null.
     */
    public String devName = "";
    public String uid;
}
