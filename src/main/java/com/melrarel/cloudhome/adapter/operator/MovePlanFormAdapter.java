/*
 * Shows one row per day from Monday to Sunday, taken by position, and draws each day's Long value
 * with PeriodTimeView. A cover view marks the row at currentPostion as selected, and
 * setCurrentPostion moves that mark.
 */
package com.melrarel.cloudhome.adapter.operator;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.customs.PeriodTimeView;

import java.util.List;

public class MovePlanFormAdapter extends BaseQuickAdapter<Long, BaseViewHolder> {

    /**
     * The selected row starts at position 0, the first day.
     */
    private int currentPostion = 0;

    public MovePlanFormAdapter(int layoutResId, List<Long> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Long item) {
        helper.setIsRecyclable(false);
        // The day label comes from the adapter position, not the item, so the data must be in
        // Monday-first order. Positions beyond 6 keep the label from the layout.
        switch (helper.getAdapterPosition()) {
            case 0:
                helper.setText(R.id.week_day_tv, "一");
                break;
            case 1:
                helper.setText(R.id.week_day_tv, "二");
                break;
            case 2:
                helper.setText(R.id.week_day_tv, "三");
                break;
            case 3:
                helper.setText(R.id.week_day_tv, "四");
                break;
            case 4:
                helper.setText(R.id.week_day_tv, "五");
                break;
            case 5:
                helper.setText(R.id.week_day_tv, "六");
                break;
            case 6:
                helper.setText(R.id.week_day_tv, "日");
                break;
        }
        ((PeriodTimeView) helper.getView(R.id.timeView)).setData(item);
        if (helper.getAdapterPosition() == currentPostion) {
            helper.getView(R.id.cover_view).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.cover_view).setVisibility(View.GONE);
        }
    }

    /**
     * A full refresh redraws both the previously selected row and the new one.
     */
    public void setCurrentPostion(int currentPostion) {
        this.currentPostion = currentPostion;
        notifyDataSetChanged();
    }
}
