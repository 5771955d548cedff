/*
 * Stores one device record as a plain serializable bean: its owner, MAC address and uid, login
 * credentials for the device, integer capability flags where 0 means absent or unsupported, and
 * online and NVR booleans. It is either built empty and filled through setters, or filled in one
 * step by the full constructor. It holds no logic beyond keeping the values it is given.
 */
package com.melrarel.cloudhome.entity.greendao;

import java.io.Serializable;

public class DeviceEntity implements Serializable {
    /**
     * A fixed serialVersionUID keeps already serialized instances readable while the fields stay
     * compatible; changing it makes older streams fail to deserialize with InvalidClassException.
     */
    public static final long serialVersionUID = 12345678910L;
    private int id;
    /**
     * Starts false, so a record from the no-arg constructor reads as offline until setOnLine or
     * the full constructor says otherwise.
     */
    private boolean onLine = false;

    /*
     * 所属用户
     */
    private int userId;
    /*
     * mac地址编号唯一
     */
    private String macAddr;
    /*
     * 设备名称是普通用户重新输入的字串
     */
    private String deviceName;
    /*
     * 设备类型产品型号
     */
    private String productName;
    /*
     * 登录设备的用户名
     */
    private String username;
    /*
     * 登录设备的密码
     */
    private String password;
    /*
     * 是否有用户标签,如果为0表示没有
     */
    private int hasusertag;


    /*
     * 是否支持存储功能,如果为0标识不支持
     */
    private int supportStore;

    /*
     * 是否支持富媒体功能,如果为0标识不支持
     */
    private int supportRichMedia;
    /*
     * 设备所属哪个代理商
     */
    private String oemCode;
    /*
     * 设备名称创建时间
     */
    private long ctime;
    /*
     * 设备与uid对应,非常重要
     */
    private String uid;
    /*
     * 分享类型
     */
    private int shareType;

    /*
     * 是否是NVR类型设备
     */
    private boolean  nvr;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNvr(boolean nvr) {
        this.nvr = nvr;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    /**
     * Leaves every int at 0, every String null and both booleans false, so hasusertag,
     * supportStore and supportRichMedia read as absent or unsupported until set.
     */
    public DeviceEntity() {

    }

    /**
     * Argument order does not follow field order: id and onLine come last, after nvr. Several
     * arguments are adjacent ints (hasusertag, supportStore, supportRichMedia) or adjacent Strings
     * (username, password), so swapping two of them still compiles and silently stores the wrong
     * values.
     */
    public DeviceEntity(int userId, String macAddr, String deviceName, String productName, String username, String password, int hasusertag, int supportStore, int supportRichMedia, String oemCode, long ctime, String uid, int shareType, boolean nvr, int id, boolean onLine) {
        this.userId = userId;
        this.macAddr = macAddr;
        this.deviceName = deviceName;
        this.productName = productName;
        this.username = username;
        this.password = password;
        this.hasusertag = hasusertag;
        this.supportStore = supportStore;
        this.supportRichMedia = supportRichMedia;
        this.oemCode = oemCode;
        this.ctime = ctime;
        this.uid = uid;
        this.shareType = shareType;
        this.nvr = nvr;
        this.id = id;
        this.onLine = onLine;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getHasusertag() {
        return hasusertag;
    }

    public void setHasusertag(int hasusertag) {
        this.hasusertag = hasusertag;
    }

    public int getSupportStore() {
        return supportStore;
    }

    public void setSupportStore(int supportStore) {
        this.supportStore = supportStore;
    }

    public int getSupportRichMedia() {
        return supportRichMedia;
    }

    public void setSupportRichMedia(int supportRichMedia) {
        this.supportRichMedia = supportRichMedia;
    }

    public String getOemCode() {
        return oemCode;
    }

    public void setOemCode(String oemCode) {
        this.oemCode = oemCode;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    /**
     * Reads the same field as isOnLine, so the two accessors always return the same value.
     */
    public boolean getOnLine() {
        return this.onLine;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    /**
     * The only reader for nvr, which is set through setNvr or the full constructor and is false by
     * default.
     */
    public boolean getNvr() {
        return this.nvr;
    }

}
