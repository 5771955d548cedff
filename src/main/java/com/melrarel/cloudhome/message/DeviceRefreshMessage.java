/*
 * Carries a request number and a message string as public fields set by the constructor; the class
 * is serializable.
 */
package com.melrarel.cloudhome.message;

import java.io.Serializable;

public class DeviceRefreshMessage implements Serializable {
    public int reqNum;
    public String message;
    public DeviceRefreshMessage(int reqNum, String message){
        this.reqNum = reqNum;
        this.message = message;
    }
}
