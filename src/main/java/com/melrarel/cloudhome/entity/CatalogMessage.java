/*
 * Data holder with three parallel lists. Cameras are IpcListDTO wrapping IpcInfoDTO. Catalogs are
 * CatalogListDTO wrapping CatalogInfoDTO, and device groups are DevGrpListDTO wrapping
 * DevGrpInfoDTO, both with total and online counts. Each inner info type carries an id, a name and
 * a parentId string. Two types implement the adapter library's MultiItemEntity so a single list
 * can mix them: CatalogListDTO reports item type 0 and IpcInfoDTO reports 1. Device groups have no
 * item type, and nothing in these classes computes a value.
 */
package com.melrarel.cloudhome.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melrarel.cloudhome.vms.BaseSource;

import java.io.Serializable;
import java.util.List;

public class CatalogMessage extends BaseSource {

    /**
     * Each list is null until its setter runs, and nothing here keeps the three lists consistent
     * with one another.
     */
    private List<IpcListDTO> ipcList;
    private List<CatalogListDTO> catalogList;
    private List<DevGrpListDTO> devGrpList;

    public List<CatalogListDTO> getCatalogList() {
        return catalogList;
    }

    public void setCatalogList(List<CatalogListDTO> catalogList) {
        this.catalogList = catalogList;
    }

    public List<DevGrpListDTO> getDevGrpList() {
        return devGrpList;
    }

    public void setDevGrpList(List<DevGrpListDTO> devGrpList) {
        this.devGrpList = devGrpList;
    }

    public List<IpcListDTO> getIpcList() {
        return ipcList;
    }

    public void setIpcList(List<IpcListDTO> ipcList) {
        this.ipcList = ipcList;
    }

    /**
     * The wrapper has no item type of its own. Only its IpcInfoDTO does, so that inner object is
     * what a mixed list can hold.
     */
    public static class IpcListDTO implements Serializable {

        private IpcInfoDTO ipcInfo;

        public IpcInfoDTO getIpcInfo() {
            return ipcInfo;
        }

        public void setIpcInfo(IpcInfoDTO ipcInfo) {
            this.ipcInfo = ipcInfo;
        }

        /**
         * Serializable, so a camera entry can be put into a Bundle or Intent as a serializable
         * extra.
         */
        public static class IpcInfoDTO implements MultiItemEntity, Serializable {

            /**
             * Public and boxed, unlike the private fields around it, and null when unset.
             */
            public Integer enableMap;
            /**
             * Coordinates are primitive doubles, so an unset one reads as 0.0 rather than null.
             * The Integer fields below default to null instead.
             */
            private double posX;
            private double posY;
            private double posZ;
            private String ipcId;
            private String ipcName;
            private String parentId;
            private Integer ipcState;
            private Integer ipcShape;
            private Integer supportPTZ;

            public Integer getIpcShape() {
                return ipcShape;
            }

            public void setIpcShape(Integer ipcShape) {
                this.ipcShape = ipcShape;
            }

            public Integer getSupportPTZ() {
                return supportPTZ;
            }

            public void setSupportPTZ(Integer supportPTZ) {
                this.supportPTZ = supportPTZ;
            }

            public double getPosX() {
                return posX;
            }

            public void setPosX(double posX) {
                this.posX = posX;
            }

            public double getPosY() {
                return posY;
            }

            public void setPosY(double posY) {
                this.posY = posY;
            }

            public double getPosZ() {
                return posZ;
            }

            public void setPosZ(double posZ) {
                this.posZ = posZ;
            }

            public String getIpcId() {
                return ipcId;
            }

            public void setIpcId(String ipcId) {
                this.ipcId = ipcId;
            }

            public String getIpcName() {
                return ipcName;
            }

            public void setIpcName(String ipcName) {
                this.ipcName = ipcName;
            }

            public String getParentId() {
                return parentId;
            }

            public void setParentId(String parentId) {
                this.parentId = parentId;
            }

            public Integer getIpcState() {
                return ipcState;
            }

            public void setIpcState(Integer ipcState) {
                this.ipcState = ipcState;
            }

            @Override
            public int getItemType() {
                // The constant 1 separates camera entries from CatalogListDTO entries, which
                // return 0, in a list mixing both.
                return 1;
            }
        }
    }

    /**
     * Shaped like CatalogListDTO, with an info object and total and online counts. It implements
     * neither MultiItemEntity nor Serializable.
     */
    public static class DevGrpListDTO {

        private DevGrpInfoDTO devGrpInfo;
        /**
         * Boxed counts, so unboxing one that was never set throws NullPointerException.
         */
        private Integer ipcTotalNum;
        private Integer ipcOnlineNum;

        public DevGrpInfoDTO getDevGrpInfo() {
            return devGrpInfo;
        }

        public void setDevGrpInfo(DevGrpInfoDTO devGrpInfo) {
            this.devGrpInfo = devGrpInfo;
        }

        public Integer getIpcTotalNum() {
            return ipcTotalNum;
        }

        public void setIpcTotalNum(Integer ipcTotalNum) {
            this.ipcTotalNum = ipcTotalNum;
        }

        public Integer getIpcOnlineNum() {
            return ipcOnlineNum;
        }

        public void setIpcOnlineNum(Integer ipcOnlineNum) {
            this.ipcOnlineNum = ipcOnlineNum;
        }

        public static class DevGrpInfoDTO {

            private String devGrpId;
            private String devGrpName;
            private String parentId;

            public String getDevGrpId() {
                return devGrpId;
            }

            public void setDevGrpId(String devGrpId) {
                this.devGrpId = devGrpId;
            }

            public String getDevGrpName() {
                return devGrpName;
            }

            public void setDevGrpName(String devGrpName) {
                this.devGrpName = devGrpName;
            }

            public String getParentId() {
                return parentId;
            }

            public void setParentId(String parentId) {
                this.parentId = parentId;
            }
        }
    }

    /**
     * Here the list entry itself, not its inner CatalogInfoDTO, is the MultiItemEntity, the
     * reverse of the camera types.
     */
    public static class CatalogListDTO implements MultiItemEntity {

        private CatalogInfoDTO catalogInfo;
        private Integer ipcTotalNum;
        private Integer ipcOnlineNum;

        public CatalogInfoDTO getCatalogInfo() {
            return catalogInfo;
        }

        public void setCatalogInfo(CatalogInfoDTO catalogInfo) {
            this.catalogInfo = catalogInfo;
        }

        public Integer getIpcTotalNum() {
            return ipcTotalNum;
        }

        public void setIpcTotalNum(Integer ipcTotalNum) {
            this.ipcTotalNum = ipcTotalNum;
        }

        public Integer getIpcOnlineNum() {
            return ipcOnlineNum;
        }

        public void setIpcOnlineNum(Integer ipcOnlineNum) {
            this.ipcOnlineNum = ipcOnlineNum;
        }

        @Override
        public int getItemType() {
            // The constant 0 for every catalog entry keeps catalogs apart from the cameras' 1 in a
            // mixed list.
            return 0;
        }

        public static class CatalogInfoDTO {

            private String catalogId;
            private String catalogName;
            private String parentId;

            public String getCatalogId() {
                return catalogId;
            }

            public void setCatalogId(String catalogId) {
                this.catalogId = catalogId;
            }

            public String getCatalogName() {
                return catalogName;
            }

            public void setCatalogName(String catalogName) {
                this.catalogName = catalogName;
            }

            public String getParentId() {
                return parentId;
            }

            public void setParentId(String parentId) {
                this.parentId = parentId;
            }
        }
    }
}
