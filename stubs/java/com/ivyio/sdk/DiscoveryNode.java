// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): a device answering the LAN search.
package com.ivyio.sdk;

public class DiscoveryNode {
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
