/*
 * Lists NVR channel numbers for a popup, labelling each one from one upward and colouring the
 * current channel blue and the rest in the normal text colour.
 */
package com.melrarel.cloudhome.adapter.nvr;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrarel.cloudhome.R;

public class ChannelPopAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    private Integer currentChannel;

    public ChannelPopAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // Items are zero-based channel numbers, so item 0 shows "通道1".
        helper.setText(R.id.item_channel_tv, "通道" + (item + 1));
        if (item == currentChannel)
            helper.setTextColor(R.id.item_channel_tv, getContext().getResources().getColor(R.color.bg_blue));
        else
            helper.setTextColor(R.id.item_channel_tv, getContext().getResources().getColor(R.color.c_txt_25));
    }

    /**
     * The list is redrawn only when it holds items. The value can still be stored before any data
     * arrives and takes effect on the next bind.
     */
    public void setCurrentChannel(Integer currentChannel) {
        this.currentChannel = currentChannel;
        if (getData().size()>0)
            notifyDataSetChanged();
    }
}
