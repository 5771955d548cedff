package com.melrarel.cloudhome.entity;

import java.io.Serializable;

/**
 * A valid service of permission.query_user_ipcs_valid: permissionCode "S..." is cloud recording,
 * "P..." push; startTime in epoch milliseconds.
 */
public class UnSubscribeEntity implements Serializable {

    private String ipcMac;
    private long startTime;
    private String permissionCode;
    private String userTag;
    private String streamId;

    public String getIpcMac() {
        return ipcMac;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getPermissionCode() {
        return permissionCode;
    }

    public String getUserTag() {
        return userTag;
    }

    public String getStreamId() {
        return streamId;
    }
}
