/*
 * Data holder for a single list of camera records. Each record is an IpcinfoListDTO with 25 boxed
 * fields. Every accessor reads or writes its field directly, with no checks or conversion. Because
 * nothing is primitive, any field of a record can be null, and code that unboxes one must handle
 * that first.
 */
package com.melrarel.cloudhome.entity;

import com.melrarel.cloudhome.vms.BaseSource;

import java.io.Serializable;
import java.util.List;

public class EpidemicListEntity extends BaseSource {


    /**
     * Null until set, with no empty-list default.
     */
    private List<IpcinfoListDTO> ipcinfoList;

    public List<IpcinfoListDTO> getIpcinfoList() {
        return ipcinfoList;
    }

    public void setIpcinfoList(List<IpcinfoListDTO> ipcinfoList) {
        this.ipcinfoList = ipcinfoList;
    }

    /**
     * Unlike CatalogMessage's IpcInfoDTO, this type is not a MultiItemEntity, spells ids with an
     * uppercase ID (ipcID, parentID) and boxes its coordinates, so the two are not
     * interchangeable.
     */
    public static class IpcinfoListDTO implements Serializable {

        private String authPassword;
        private String authUsername;
        private String dsNode;
        private Integer dsNodeType;
        /**
         * enableMap and the other Integer flags here have no default, so a record can carry null
         * for any of them.
         */
        private Integer enableMap;
        /**
         * A boxed Boolean has three states: true, false, or null when unset. Using a null one
         * directly in an if throws NullPointerException on unboxing.
         */
        private Boolean fromLowPlatform;
        private String ipcID;
        /**
         * The address is kept as text, and the port is held separately in its own Integer field.
         */
        private String ipcIP;
        private String ipcName;
        private Integer ipcShape;
        private Integer ipcState;
        private String ipcSubID;
        private Integer ipcType;
        private Integer ipcUsage;
        private String lowPlatformID;
        private Integer mapLayer;
        private String parentID;
        /**
         * Null when unset, so converting it to an int needs a check first.
         */
        private Integer port;
        /**
         * Coordinates are Double objects, so an unset one is null rather than 0.0, and arithmetic
         * on it throws NullPointerException.
         */
        private Double posX;
        private Double posY;
        private Double posZ;
        private Integer rtsMethod;
        /**
         * Boxed like the coordinates, with no default value.
         */
        private Double scale;
        private Integer supportAudio;
        private Integer supportPTZ;

        public String getAuthPassword() {
            return authPassword;
        }

        public void setAuthPassword(String authPassword) {
            this.authPassword = authPassword;
        }

        public String getAuthUsername() {
            return authUsername;
        }

        public void setAuthUsername(String authUsername) {
            this.authUsername = authUsername;
        }

        public String getDsNode() {
            return dsNode;
        }

        public void setDsNode(String dsNode) {
            this.dsNode = dsNode;
        }

        public Integer getDsNodeType() {
            return dsNodeType;
        }

        public void setDsNodeType(Integer dsNodeType) {
            this.dsNodeType = dsNodeType;
        }

        public Integer getEnableMap() {
            return enableMap;
        }

        public void setEnableMap(Integer enableMap) {
            this.enableMap = enableMap;
        }

        /**
         * Returns the Boolean exactly as stored, which may be null.
         */
        public Boolean getFromLowPlatform() {
            return fromLowPlatform;
        }

        public void setFromLowPlatform(Boolean fromLowPlatform) {
            this.fromLowPlatform = fromLowPlatform;
        }

        public String getIpcID() {
            return ipcID;
        }

        public void setIpcID(String ipcID) {
            this.ipcID = ipcID;
        }

        public String getIpcIP() {
            return ipcIP;
        }

        public void setIpcIP(String ipcIP) {
            this.ipcIP = ipcIP;
        }

        public String getIpcName() {
            return ipcName;
        }

        public void setIpcName(String ipcName) {
            this.ipcName = ipcName;
        }

        public Integer getIpcShape() {
            return ipcShape;
        }

        public void setIpcShape(Integer ipcShape) {
            this.ipcShape = ipcShape;
        }

        public Integer getIpcState() {
            return ipcState;
        }

        public void setIpcState(Integer ipcState) {
            this.ipcState = ipcState;
        }

        public String getIpcSubID() {
            return ipcSubID;
        }

        public void setIpcSubID(String ipcSubID) {
            this.ipcSubID = ipcSubID;
        }

        public Integer getIpcType() {
            return ipcType;
        }

        public void setIpcType(Integer ipcType) {
            this.ipcType = ipcType;
        }

        public Integer getIpcUsage() {
            return ipcUsage;
        }

        public void setIpcUsage(Integer ipcUsage) {
            this.ipcUsage = ipcUsage;
        }

        public String getLowPlatformID() {
            return lowPlatformID;
        }

        public void setLowPlatformID(String lowPlatformID) {
            this.lowPlatformID = lowPlatformID;
        }

        public Integer getMapLayer() {
            return mapLayer;
        }

        public void setMapLayer(Integer mapLayer) {
            this.mapLayer = mapLayer;
        }

        public String getParentID() {
            return parentID;
        }

        public void setParentID(String parentID) {
            this.parentID = parentID;
        }

        public Integer getPort() {
            return port;
        }

        public void setPort(Integer port) {
            this.port = port;
        }

        /**
         * Returns the boxed value, so assigning an unset one to a primitive double throws
         * NullPointerException.
         */
        public Double getPosX() {
            return posX;
        }

        public void setPosX(Double posX) {
            this.posX = posX;
        }

        public Double getPosY() {
            return posY;
        }

        public void setPosY(Double posY) {
            this.posY = posY;
        }

        public Double getPosZ() {
            return posZ;
        }

        public void setPosZ(Double posZ) {
            this.posZ = posZ;
        }

        public Integer getRtsMethod() {
            return rtsMethod;
        }

        public void setRtsMethod(Integer rtsMethod) {
            this.rtsMethod = rtsMethod;
        }

        public Double getScale() {
            return scale;
        }

        public void setScale(Double scale) {
            this.scale = scale;
        }

        public Integer getSupportAudio() {
            return supportAudio;
        }

        public void setSupportAudio(Integer supportAudio) {
            this.supportAudio = supportAudio;
        }

        public Integer getSupportPTZ() {
            return supportPTZ;
        }

        public void setSupportPTZ(Integer supportPTZ) {
            this.supportPTZ = supportPTZ;
        }
    }
}
