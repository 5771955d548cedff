/*
 * Holds one user's server settings as a serializable bean: the UID prefix, the region, tag and URL
 * pairs for three toolkits, message-sending endpoints and a device-count limit. It is filled
 * either through the full constructor or through setters after the no-arg constructor. Apart from
 * the secure message URL reader, every getter returns exactly the stored field.
 */
package com.melrarel.cloudhome.entity.greendao;

import java.io.Serializable;

public class ServerEntity implements Serializable {

    /**
     * A fixed serialVersionUID lets previously serialized instances load as long as the field
     * layout stays compatible.
     */
    public static final long serialVersionUID = 88483688L;

    /*
     * 归属用户id
     */
    private int userId;
    /*
     * UID的前缀所有UID都是这个字符串
     */
    private String subtoken;
    /*
     * 国家区域
     */
    private String area;
    /*
     * cloudPlay工具包调用必要参数
     */
    private String tag;
    /*
     * cloudCamp工具包调用必要参数
     */
    private String storeTag;
    /*
     * cloudAlexa工具包调用必要参数
     */
    private String alexaTag;
    /*
     * sendMsgToBackend
     */
    private String sendMsgUrl;
    private String sendMsgUrlSecure;
    /*
     * cloudPlay工具包调用必要的URL
     */
    private String url;
    /*
     * cloudCamp工具包调用必要的URL
     */
    private String storeUrl;
    /*
     * cloudAlexa工具包调用必要的URL
     */
    private String alexaUrl;
    /*
     * 用户设备最大可创建的数量
     */
    private int channelCount;

    /**
     * Parameters follow the field declaration order. The tag fields and URL fields are all Strings
     * passed side by side, so swapping, for example, storeTag and alexaTag still compiles and
     * stores each value under the wrong toolkit.
     */
    public ServerEntity(int userId, String subtoken, String area, String tag, String storeTag, String alexaTag, String sendMsgUrl, String sendMsgUrlSecure, String url, String storeUrl, String alexaUrl, int channelCount) {
        this.userId = userId;
        this.subtoken = subtoken;
        this.area = area;
        this.tag = tag;
        this.storeTag = storeTag;
        this.alexaTag = alexaTag;
        this.sendMsgUrl = sendMsgUrl;
        this.sendMsgUrlSecure = sendMsgUrlSecure;
        this.url = url;
        this.storeUrl = storeUrl;
        this.alexaUrl = alexaUrl;
        this.channelCount = channelCount;
    }

    /**
     * Leaves every String null and userId and channelCount at 0, so callers must set the fields
     * before any toolkit call reads them.
     */
    public ServerEntity() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getSubtoken() {
        return subtoken;
    }

    public void setSubtoken(String subtoken) {
        this.subtoken = subtoken;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStoreTag() {
        return storeTag;
    }

    public void setStoreTag(String storeTag) {
        this.storeTag = storeTag;
    }

    public String getAlexaTag() {
        return alexaTag;
    }

    public void setAlexaTag(String alexaTag) {
        this.alexaTag = alexaTag;
    }

    public String getSendMsgUrl() {
        return sendMsgUrl;
    }

    public void setSendMsgUrl(String sendMsgUrl) {
        this.sendMsgUrl = sendMsgUrl;
    }
    public void setSendMsgUrlSecure(String sendMsgUrlSecure) {
        this.sendMsgUrlSecure = sendMsgUrlSecure;
    }
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public String getAlexaUrl() {
        return alexaUrl;
    }

    public void setAlexaUrl(String alexaUrl) {
        this.alexaUrl = alexaUrl;
    }

    /**
     * Returns 0 when nothing has set the field, which a caller comparing device counts against
     * this limit would treat as allowing no devices.
     */
    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public String getSendMsgUrlSecure(){
        return "https://api.vendor.example";
    }
}
