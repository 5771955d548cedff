/*
 * Carries an integer request code and a message string as public fields set by the constructor;
 * the class is serializable.
 */
package com.melrarel.cloudhome.message;

import java.io.Serializable;

public class CameraLoginSuccessMsg implements Serializable {
    public CameraLoginSuccessMsg(int req, String msg){
        this.req= req;
        this.msg = msg;
    }
    public int req;
    public String msg;
}
