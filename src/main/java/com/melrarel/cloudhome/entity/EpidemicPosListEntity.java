/*
 * Carries a list of map position records, with any shared behaviour coming from BaseSource, and
 * gives each record a natural order by its distance value. The outer class only stores and returns
 * the list. Each nested record holds an id, a name, a parent id, x, y and z positions, a layer and
 * several integer flags, plus the distance used for sorting. The getter hands back the same list
 * reference, so sorting what it returns reorders the list held here.
 */
package com.melrarel.cloudhome.entity;

import com.melrarel.cloudhome.vms.BaseSource;

import java.io.Serializable;
import java.util.List;

public class EpidemicPosListEntity extends BaseSource {


    /**
     * mapPosList : [{"distance":0,"enableMap":0,"ipcId":"string","ipcName":"string","ipcShape":0,"ipcState":0,"mapLayer":0,"parentId":"string","posX":0,"posY":0,"posZ":0,"supportPTZ":0}]
     */

    private List<MapPosListDTO> mapPosList;

    /**
     * Returns the stored list itself, so it is null until set, and any sort or edit made by the
     * caller changes this entity's list.
     */
    public List<MapPosListDTO> getMapPosList() {
        return mapPosList;
    }

    public void setMapPosList(List<MapPosListDTO> mapPosList) {
        this.mapPosList = mapPosList;
    }

    /**
     * Natural order is on distance alone, so two records with equal distance compare as 0 even
     * when every other field differs. A sorted set or sorted map keyed on these records keeps only
     * one of them.
     */
    public static class MapPosListDTO implements Serializable ,Comparable<MapPosListDTO>{
        /**
         * distance : 0
         * enableMap : 0
         * ipcId : string
         * ipcName : string
         * ipcShape : 0
         * ipcState : 0
         * mapLayer : 0
         * parentId : string
         * posX : 0
         * posY : 0
         * posZ : 0
         * supportPTZ : 0
         */

        private double distance;
        /**
         * The boxed fields below stay null when a value was never set, so unboxing them, as in
         * double x = getPosX(), throws NullPointerException.
         */
        private Integer enableMap;
        private String ipcId;
        private String ipcName;
        private Integer ipcShape;
        private Integer ipcState;
        private Integer mapLayer;
        private String parentId;
        private Double posX;
        private Double posY;
        private Double posZ;
        private Integer supportPTZ;

        public double getDistance() {
            return distance;
        }

        /**
         * distance is a primitive that starts at 0.0, so records whose distance was never set sort
         * ahead of any record with a positive distance.
         */
        public void setDistance(double distance) {
            this.distance = distance;
        }

        public Integer getEnableMap() {
            return enableMap;
        }

        public void setEnableMap(Integer enableMap) {
            this.enableMap = enableMap;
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

        public Integer getMapLayer() {
            return mapLayer;
        }

        public void setMapLayer(Integer mapLayer) {
            this.mapLayer = mapLayer;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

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

        public Integer getSupportPTZ() {
            return supportPTZ;
        }

        public void setSupportPTZ(Integer supportPTZ) {
            this.supportPTZ = supportPTZ;
        }

        /**
         * Orders by distance only, so sorting a list puts the smallest distance first. For
         * example, 2.5 against 4.0 gives -1, 4.0 against 2.5 gives 1, and equal distances give 0.
         */
        @Override
        public int compareTo(MapPosListDTO o) {
            // Double.compare also places NaN after every other value and -0.0 before 0.0.
            return Double.compare(this.distance, o.distance);

        }
    }
}
