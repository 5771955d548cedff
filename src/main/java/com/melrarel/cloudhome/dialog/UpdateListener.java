/*
 * Callback interface with a single method receiving a MoveTimeSlotEntity.
 */
package com.melrarel.cloudhome.dialog;

import com.melrarel.cloudhome.entity.setting.MoveTimeSlotEntity;

public interface UpdateListener {
    void update(MoveTimeSlotEntity info);
}
