// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): a device event (id, JSON text).
package com.ivyio.sdk;

public class Event {
    public int id;
    public String data;
}
