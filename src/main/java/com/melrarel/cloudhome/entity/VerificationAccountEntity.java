/*
 * Serializable holder of three values: a boolean flag read through isYes, a device count and a
 * country string, each with a plain getter and setter.
 */
package com.melrarel.cloudhome.entity;

import java.io.Serializable;

/**
 * 验证去登录的账号
 * */
public class VerificationAccountEntity implements Serializable {

    private boolean yes;
    private int deviceNum;
    private String country;
    public boolean isYes() {
        return yes;
    }

    public void setYes(boolean yes) {
        this.yes = yes;
    }

    public int getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(int deviceNum) {
        this.deviceNum = deviceNum;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
