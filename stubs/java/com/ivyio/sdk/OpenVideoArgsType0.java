// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): live stream to open (0 main, 1 sub).
package com.ivyio.sdk;

public class OpenVideoArgsType0 {
    public int streamType;
}
