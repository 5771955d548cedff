/*
 * Models a login response: the inherited returnState carries the outcome, and three nested objects
 * group module values, permission flags and user info. Every member is a plain getter/setter pair
 * with no validation, so any nested object or value stays null until set. The outer class and all
 * four nested types implement Serializable, but BaseSource does not. Java serialization therefore
 * writes only the fields declared here, and returnState is null after deserialization because
 * BaseSource's no-arg constructor runs instead.
 */
package com.melrarel.cloudhome.vms;

import java.io.Serializable;

public class LoginEntity_Vms extends BaseSource implements Serializable {

    /**
     * Each of these three stays null until set, so a chained call such as
     * getPermission().getView() throws NullPointerException when that group is absent.
     */
    private ModulesDTO modules;
    private PermissionDTO permission;
    private UserInfoDTO userInfo;


    public ModulesDTO getModules() {
        return modules;
    }

    public void setModules(ModulesDTO modules) {
        this.modules = modules;
    }

    public PermissionDTO getPermission() {
        return permission;
    }

    public void setPermission(PermissionDTO permission) {
        this.permission = permission;
    }

    public UserInfoDTO getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoDTO userInfo) {
        this.userInfo = userInfo;
    }



    /**
     * Boxed Integers, so an unset value is null rather than 0, and unboxing it, as in an int
     * comparison, throws NullPointerException.
     */
    public static class ModulesDTO implements Serializable {

        private Integer decodeWall;
        private Integer map;

        public Integer getDecodeWall() {
            return decodeWall;
        }

        public void setDecodeWall(Integer decodeWall) {
            this.decodeWall = decodeWall;
        }

        public Integer getMap() {
            return map;
        }

        public void setMap(Integer map) {
            this.map = map;
        }
    }

    /**
     * Ten boxed Boolean flags that may each be null; an if on an unset flag unboxes it and throws,
     * while Boolean.TRUE.equals(flag) treats null as false.
     */
    public static class PermissionDTO implements Serializable {

        private Boolean clusterManage;
        private Boolean deviceControl;
        private Boolean deviceManage;
        private Boolean download;
        private Boolean opmManage;
        private Boolean playback;
        private Boolean systemLog;
        private Boolean tvmanager;
        private Boolean userManage;
        private Boolean view;

        public Boolean getClusterManage() {
            return clusterManage;
        }

        public void setClusterManage(Boolean clusterManage) {
            this.clusterManage = clusterManage;
        }

        public Boolean getDeviceControl() {
            return deviceControl;
        }

        public void setDeviceControl(Boolean deviceControl) {
            this.deviceControl = deviceControl;
        }

        public Boolean getDeviceManage() {
            return deviceManage;
        }

        public void setDeviceManage(Boolean deviceManage) {
            this.deviceManage = deviceManage;
        }

        public Boolean getDownload() {
            return download;
        }

        public void setDownload(Boolean download) {
            this.download = download;
        }

        public Boolean getOpmManage() {
            return opmManage;
        }

        public void setOpmManage(Boolean opmManage) {
            this.opmManage = opmManage;
        }

        public Boolean getPlayback() {
            return playback;
        }

        public void setPlayback(Boolean playback) {
            this.playback = playback;
        }

        public Boolean getSystemLog() {
            return systemLog;
        }

        public void setSystemLog(Boolean systemLog) {
            this.systemLog = systemLog;
        }

        public Boolean getTvmanager() {
            return tvmanager;
        }

        public void setTvmanager(Boolean tvmanager) {
            this.tvmanager = tvmanager;
        }

        public Boolean getUserManage() {
            return userManage;
        }

        public void setUserManage(Boolean userManage) {
            this.userManage = userManage;
        }

        public Boolean getView() {
            return view;
        }

        public void setView(Boolean view) {
            this.view = view;
        }
    }

    /**
     * Stored as boxed Integers with no range check, so any value, including null, is kept as
     * given.
     */
    public static class UserInfoDTO implements Serializable {

        private Integer administrator;
        private Integer waterMark;

        public Integer getAdministrator() {
            return administrator;
        }

        public void setAdministrator(Integer administrator) {
            this.administrator = administrator;
        }

        public Integer getWaterMark() {
            return waterMark;
        }

        public void setWaterMark(Integer waterMark) {
            this.waterMark = waterMark;
        }
    }

    /**
     * The type of the inherited returnState (BaseSource), the one the check transformer reads.
     */
    public static class ReturnStateDTO implements Serializable {

        /**
         * errorCode is a String and is passed as given to DefaultErrorException when the state
         * check fails.
         */
        private String errorCode;
        private String errorMsg;
        /**
         * Only a value equal to 0 counts as success in VmsCheckTransformer; null or, for example,
         * 3 makes it emit DefaultErrorException instead of the response.
         */
        private Integer stateCode;

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public Integer getStateCode() {
            return stateCode;
        }

        public void setStateCode(Integer stateCode) {
            this.stateCode = stateCode;
        }
    }
}
