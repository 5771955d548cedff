/*
 * Request holder with public fields for a device, channel, expiry, protocol and type. The
 * constructor sets those five, leaving startTime and endTime null until assigned.
 */
package com.melrarel.cloudhome.entity;

/**
 * vms http api 请求实体
 */
public class VmsLiveReq {

    public int channel;
    public String deviceID;
    public int expireTime;
    public int protocol;
    public int type;
    public String startTime;
    public String endTime;

    public VmsLiveReq(String deviceID, int channel, int expireTime, int protocol, int type){
        this.deviceID = deviceID;
        this.channel = channel;
        this.expireTime = expireTime;
        this.protocol = protocol;
        this.type = type;
    }
}
