package com.melrarel.cloudhome.message;

import java.io.Serializable;

/**
 * Event payload for the "编辑" key: the album page it is meant for and whether that page enters edit mode.
 */
public class PagerIndexMessage implements Serializable {
    public int index;
    public boolean isEdit;

    public PagerIndexMessage(int index, boolean isEdit) {
        this.index = index;
        this.isEdit = isEdit;
    }
}
