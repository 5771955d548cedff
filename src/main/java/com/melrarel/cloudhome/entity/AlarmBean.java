/*
 * Serializable holder for one alarm message's six fields, with getters and setters. The full
 * constructor takes its arguments in the same column order that AlarmBeanDao.readEntity reads
 * them. The no-argument constructor leaves the strings null and the numbers 0.
 */
package com.melrarel.cloudhome.entity;

import java.io.Serializable;

/**
 * One alarm message of /push-msg/queryDevicesLatest, also the row of AlarmBeanDao. msgId is a
 * numeric string, msgTime "yyyy-MM-dd HH:mm:ss", msgTime2 the same instant in epoch seconds;
 * content is a JSON MessageContent.
 */
public class AlarmBean implements Serializable {

    /**
     * This is the cached row's key; it must be non-null before the bean is saved through
     * AlarmBeanDao.
     */
    private String msgId;
    private String ipcMac;
    private int msgType;
    private String msgTime;
    /**
     * A primitive, so an unset value is 0 rather than null, matching its NOT NULL column.
     */
    private long msgTime2;
    private String content;

    /**
     * Lets a bean be created empty and filled through the setters.
     */
    public AlarmBean() {
    }

    public AlarmBean(String msgId, String ipcMac, int msgType, String msgTime, long msgTime2, String content) {
        this.msgId = msgId;
        this.ipcMac = ipcMac;
        this.msgType = msgType;
        this.msgTime = msgTime;
        this.msgTime2 = msgTime2;
        this.content = content;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getIpcMac() {
        return ipcMac;
    }

    public void setIpcMac(String ipcMac) {
        this.ipcMac = ipcMac;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public long getMsgTime2() {
        return msgTime2;
    }

    public void setMsgTime2(long msgTime2) {
        this.msgTime2 = msgTime2;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
