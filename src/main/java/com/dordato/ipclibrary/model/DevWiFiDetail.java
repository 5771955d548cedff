package com.dordato.ipclibrary.model;

import java.io.Serializable;

/**
 * An access point seen by the device, or the one it is set to.
 */
public class DevWiFiDetail implements Serializable {
    public String ssid;
    public String mac;
    public boolean encryption;
    public int quality;
    public int encryType;
}
