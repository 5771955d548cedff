/*
 * Lists time slots, each row showing its start and end text and a label numbered from one by its
 * position.
 */
package com.melrarel.cloudhome.adapter.operator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.entity.setting.MoveTimeSlotEntity;

import java.util.List;

public class MovePlanTimeRapAdapter extends BaseQuickAdapter<MoveTimeSlotEntity, BaseViewHolder> {
    public MovePlanTimeRapAdapter(int layoutResId, List<MoveTimeSlotEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MoveTimeSlotEntity item) {
        // Rows are non-recyclable, so the position-based label stays with its own slot.
        helper.setIsRecyclable(false);
        helper.setText(R.id.start_tv,item.startPlace);
        helper.setText(R.id.end_tv,item.endPlace);
        // Position 0 shows "时间1", position 1 shows "时间2".
        helper.setText(R.id.time_order_tv,"时间"+(helper.getAdapterPosition()+1));
    }
}
