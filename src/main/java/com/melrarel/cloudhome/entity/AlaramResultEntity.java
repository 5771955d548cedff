/*
 * Serializable holder pairing an int minMsgNum, which defaults to 0, with a list of AlarmBean
 * messages that is null until set. It has plain accessors and no logic.
 */
package com.melrarel.cloudhome.entity;

import java.io.Serializable;
import java.util.List;

public class AlaramResultEntity implements Serializable{
    private int minMsgNum;
    private List<AlarmBean> msgList;

    public int getMinMsgNum() {
        return minMsgNum;
    }

    public void setMinMsgNum(int minMsgNum) {
        this.minMsgNum = minMsgNum;
    }

    public List<AlarmBean> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<AlarmBean> msgList) {
        this.msgList = msgList;
    }
}
