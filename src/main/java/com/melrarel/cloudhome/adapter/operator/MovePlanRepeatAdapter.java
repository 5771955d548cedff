/*
 * Shows a weekday checkbox for each entry and writes each check change back into its entity.
 * getRepeatArray then reads the checked days out of that shared data.
 */
package com.melrarel.cloudhome.adapter.operator;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.entity.setting.PlanTimeRepeatEntity;

import java.util.ArrayList;
import java.util.List;

public class MovePlanRepeatAdapter extends BaseQuickAdapter<PlanTimeRepeatEntity, BaseViewHolder> {
    public MovePlanRepeatAdapter(int layoutResId, List<PlanTimeRepeatEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PlanTimeRepeatEntity item) {
        CheckBox checkBox = helper.getView(R.id.checkBox);
        // The listener is set before setChecked so that any callback it fires writes to this item
        // and not to one bound to the view earlier. Each change also moves the tick icon.
        checkBox.setOnCheckedChangeListener((i, b) -> {
            item.setChecked(b);
            checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, b ? checkBox.getContext().getDrawable(R.drawable.icon_xuanze) : null, null);
        });
        // setChecked calls the listener only when the state changes, and in that case it writes
        // the same value back.
        checkBox.setChecked(item.isChecked());
        // The icon is set here as well because the listener does not fire when the state is
        // already correct.
        checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, item.isChecked() ? checkBox.getContext().getDrawable(R.drawable.icon_xuanze) : null, null);
        // The label follows the entity's own postion field, not the row position. Values outside 0
        // to 6 keep their earlier text.
        switch (item.getPostion()) {
            case 0:
                checkBox.setText("周一");
                break;
            case 1:
                checkBox.setText("周二");
                break;
            case 2:
                checkBox.setText("周三");
                break;
            case 3:
                checkBox.setText("周四");
                break;
            case 4:
                checkBox.setText("周五");
                break;
            case 5:
                checkBox.setText("周六");
                break;
            case 6:
                checkBox.setText("周日");
                break;
            default:
                break;
        }
    }

    /**
     * Returns the checked postion values in list order. For example, Monday and Wednesday checked
     * gives [0, 2], and nothing checked gives an empty list.
     */
    public ArrayList<Integer> getRepeatArray() {
        ArrayList<Integer> repeatArray = new ArrayList<>();
        for (PlanTimeRepeatEntity item:getData()) {
            if (item.isChecked())
                repeatArray.add(item.getPostion());
        }
        return repeatArray;
    }
}
