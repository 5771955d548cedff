package com.dordato.ipclibrary.model;

import java.io.Serializable;

/**
 * A device found on the local network.
 */
public class DiscoveryDev implements Serializable {
    public String uid;
    public String mac;
    public String ip;
    public String name;
    public String mask;
    public String dns;
    public String version;
    public int port;
    public int state;
}
