/*
 * Bundles a device Wi-Fi detail object, a password string and a request code into one value with
 * public fields; unlike the other message classes, it does not implement Serializable.
 */
package com.melrarel.cloudhome.message;

import com.dordato.ipclibrary.model.DevWiFiDetail;

public class DevWiFiDetailMessage {
    public DevWiFiDetail detail;
    public String password;
    public int req;
    public DevWiFiDetailMessage(DevWiFiDetail detail, String password,int req){
        this.detail = detail;
        this.password =password;
        this.req = req;

    }
}
