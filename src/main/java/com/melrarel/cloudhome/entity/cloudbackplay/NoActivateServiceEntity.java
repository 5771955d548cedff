/*
 * Serializable holder for one service grant record. It stores a grant id, a MAC address, a
 * permission code, name, type and value, a user tag, a product id, an order number, a creation
 * time, a grant status, an OEM code, an owning server id and a channel count. Each field has a
 * plain getter and setter, with no checks or conversion.
 */
package com.melrarel.cloudhome.entity.cloudbackplay;

import java.io.Serializable;

public class NoActivateServiceEntity implements Serializable {

    private int grantId;//激活码生成id
    private String ipcMac;//mac地址
    /**
     * permissionCode, permissionName and permissionType are stored separately, so nothing here
     * ties a name or type to a given code.
     */
    private String permissionCode;//授权码
    private String permissionName;//授权码的名字
    private int permissionType;//授权码的类型
    private String userTag;
    /**
     * permissionValue is an int, so a duration stored here is limited to the int range and carries
     * no unit in this class.
     */
    private int permissionValue;//服务授权时长
    private int productId;//服务id
    private String orderNo;//订单号
    /**
     * initTime is a long that starts at 0 when unset, like the int fields. Only the String fields
     * start as null.
     */
    private long initTime;//激活码生成时间
    private int grantStatus;//服务激活状态
    private String oemCode;//oem码
    private String belongServer;//所属服务中心id

    public String getOemCode() {
        return oemCode;
    }

    public void setOemCode(String oemCode) {
        this.oemCode = oemCode;
    }

    public int getGrantId() {
        return grantId;
    }

    public void setGrantId(int grantId) {
        this.grantId = grantId;
    }

    public String getIpcMac() {
        return ipcMac;
    }

    public void setIpcMac(String ipcMac) {
        this.ipcMac = ipcMac;
    }

    public String getPermissionCode() {
        return permissionCode;
    }

    public void setPermissionCode(String permissionCode) {
        this.permissionCode = permissionCode;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public int getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }

    public int getPermissionValue() {
        return permissionValue;
    }

    public void setPermissionValue(int permissionValue) {
        this.permissionValue = permissionValue;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getGrantStatus() {
        return grantStatus;
    }

    public void setGrantStatus(int grantStatus) {
        this.grantStatus = grantStatus;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public String getBelongServer() {
        return belongServer;
    }

    public void setBelongServer(String belongServer) {
        this.belongServer = belongServer;
    }

    public long getInitTime() {
        return initTime;
    }

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    /**
     * channelCount is declared after the other accessors but is an ordinary field of the same
     * object, and it is serialized with the rest.
     */
    private int channelCount;

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }
}
