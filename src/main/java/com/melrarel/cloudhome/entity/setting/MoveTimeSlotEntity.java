/*
 * Pairs a start value and an end value as public String fields, stored exactly as given without
 * parsing; the class is serializable.
 */
package com.melrarel.cloudhome.entity.setting;

import java.io.Serializable;

public class MoveTimeSlotEntity implements Serializable {
    public MoveTimeSlotEntity(String startPlace,String endPlace) {
        this.startPlace = startPlace;
        this.endPlace = endPlace;
    }
    public String startPlace;
    public String endPlace;
}
