/*
 * Serializable holder for one firmware package record. It stores identifiers, a name and
 * description, primary and backup upload names and URIs, a checksum and version parts version1 to
 * version4, where only version2 is a String. It also stores a patch version, creation time,
 * sequence number, several status flags, an OEM code, platform and product type, plugin ids and
 * integer settings. There is no logic: each field has a plain getter and setter, and the boolean
 * fields use is-prefixed getters.
 */
package com.melrarel.cloudhome.entity.cloudbackplay;

import java.io.Serializable;

public class HardUpEntity implements Serializable {

    private String md5;//包的md5值
    /**
     * Primitive fields such as this id start at 0 and booleans start at false, so a value missing
     * from the source data cannot be told apart from an explicit 0 or false.
     */
    private int id;//包的ID
    private String name;
    private String desc;
    private String uploadUtilName;
    /**
     * A second upload name here, and a second URI below, sit beside the primary ones. Each is
     * stored independently, and nothing in this class keeps the primary and backup values in step.
     */
    private String backupUploadUtilName;
    private String path;
    private String downloadUri;
    private String backupUri;
    private int type;
    private boolean interim;
    private int version1;
    /**
     * version2 is the only String among the version parts, so it is null when unset, while
     * version1, version3 and version4 default to 0.
     */
    private String version2;
    private int version3;
    private int version4;
    /**
     * patchVersion is a separate int beside the four version parts and is not combined with them
     * anywhere in this class.
     */
    private int patchVersion;
    /**
     * createTime is a long, so it can hold values beyond the int range used by the other numeric
     * fields.
     */
    private long createTime;
    private int seqNo;
    private boolean newest;
    private boolean active;//是否激活
    private int remind;
    /**
     * remindActive is a boolean kept apart from the int remind above, and setting one does not
     * change the other.
     */
    private boolean remindActive;
    private String oemCode;
    private String firmwarePlatform;
    private int productTypeId;
    private int winPluginId;
    private int macOsPluginId;
    /**
     * needPlug is an int, not a boolean, so any integer value can be stored.
     */
    private int needPlug;
    private int silent;//升级弹框的弹出方式

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUploadUtilName() {
        return uploadUtilName;
    }

    public void setUploadUtilName(String uploadUtilName) {
        this.uploadUtilName = uploadUtilName;
    }

    public String getBackupUploadUtilName() {
        return backupUploadUtilName;
    }

    public void setBackupUploadUtilName(String backupUploadUtilName) {
        this.backupUploadUtilName = backupUploadUtilName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDownloadUri() {
        return downloadUri;
    }

    public void setDownloadUri(String downloadUri) {
        this.downloadUri = downloadUri;
    }

    public String getBackupUri() {
        return backupUri;
    }

    public void setBackupUri(String backupUri) {
        this.backupUri = backupUri;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isInterim() {
        return interim;
    }

    public void setInterim(boolean interim) {
        this.interim = interim;
    }

    public int getVersion1() {
        return version1;
    }

    public void setVersion1(int version1) {
        this.version1 = version1;
    }

    /**
     * May return null, unlike the int version getters.
     */
    public String getVersion2() {
        return version2;
    }

    public void setVersion2(String version2) {
        this.version2 = version2;
    }

    public int getVersion3() {
        return version3;
    }

    public void setVersion3(int version3) {
        this.version3 = version3;
    }

    public int getVersion4() {
        return version4;
    }

    public void setVersion4(int version4) {
        this.version4 = version4;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    public void setPatchVersion(int patchVersion) {
        this.patchVersion = patchVersion;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public boolean isNewest() {
        return newest;
    }

    public void setNewest(boolean newest) {
        this.newest = newest;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public boolean isRemindActive() {
        return remindActive;
    }

    public void setRemindActive(boolean remindActive) {
        this.remindActive = remindActive;
    }

    public String getOemCode() {
        return oemCode;
    }

    public void setOemCode(String oemCode) {
        this.oemCode = oemCode;
    }

    public String getFirmwarePlatform() {
        return firmwarePlatform;
    }

    public void setFirmwarePlatform(String firmwarePlatform) {
        this.firmwarePlatform = firmwarePlatform;
    }

    public int getProductTypeId() {
        return productTypeId;
    }

    public void setProductTypeId(int productTypeId) {
        this.productTypeId = productTypeId;
    }

    public int getWinPluginId() {
        return winPluginId;
    }

    public void setWinPluginId(int winPluginId) {
        this.winPluginId = winPluginId;
    }

    public int getMacOsPluginId() {
        return macOsPluginId;
    }

    public void setMacOsPluginId(int macOsPluginId) {
        this.macOsPluginId = macOsPluginId;
    }

    public int getNeedPlug() {
        return needPlug;
    }

    public void setNeedPlug(int needPlug) {
        this.needPlug = needPlug;
    }

    public int getSilent() {
        return silent;
    }

    public void setSilent(int silent) {
        this.silent = silent;
    }
}
