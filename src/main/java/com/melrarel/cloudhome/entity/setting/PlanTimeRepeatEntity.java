/*
 * Pairs a checked flag with an integer position, so a selection state travels together with the
 * index it belongs to. Both values can be changed through setters, and the object is serializable.
 */
package com.melrarel.cloudhome.entity.setting;

import java.io.Serializable;

public class PlanTimeRepeatEntity implements Serializable {
    public PlanTimeRepeatEntity(boolean checked,int postion) {
        this.checked = checked;
        this.postion = postion;
    }

    private boolean checked;
    private int postion;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }
}
