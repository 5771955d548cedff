/*
 * Plain holder of ints and strings with no defaults, so every string field is null until filled.
 */
package com.dordato.ipclibrary.model;

/**
 * Push settings of a device.
 */
public class PushConfigInfo {
    public int isEnable;
    public int pushServer;
    public int port;
    public int securityPort;
    public int richMediaEnable;
    public int richMediaType;
    public String statusMsg;
    public String tag;
    public String FosTag;
    public String server;
    public String securityServer;
}
