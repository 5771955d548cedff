/*
 * Groups a device id, a protocol number and a channel number into one request object; the public
 * fields are set only by the constructor, which stores them without checks.
 */
package com.melrarel.cloudhome.entity.setting;

public class ImageUrlReq {
    public String deviceID;
    public int protocol;
    public int channel;
    public ImageUrlReq(String deviceID, int protocol, int channel){
        this.deviceID = deviceID;
        this.protocol = protocol;
        this.channel = channel;
    }
}
