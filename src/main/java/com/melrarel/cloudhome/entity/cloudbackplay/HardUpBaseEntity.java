/*
 * Serializable holder for a list of firmware records, a remind value and an error code, each with
 * a plain getter and setter.
 */
package com.melrarel.cloudhome.entity.cloudbackplay;

import java.io.Serializable;
import java.util.List;

public class HardUpBaseEntity implements Serializable {

    /**
     * These fields have package access, so classes in the same package can read and write them
     * without going through the accessors.
     */
    int remind;//是否有新版本
    String errorCode;//错误码
    List<HardUpEntity> firmwareList;

    /**
     * Returns the stored list reference, which is null until set.
     */
    public List<HardUpEntity> getFirmwareList() {
        return firmwareList;
    }

    public void setFirmwareList(List<HardUpEntity> firmwareList) {
        this.firmwareList = firmwareList;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }
}
