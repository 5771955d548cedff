/*
 * Renders NVRIPCInfo channels as rows labelled by channel number, and shows the marker image only
 * on the row whose channel matches currentChannel; setCurrentChannel redraws every row so the
 * marker moves.
 */
package com.melrarel.cloudhome.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dordato.ipclibrary.model.NVRIPCInfo;
import com.melrarel.cloudhome.R;

public class ChannelAdapter extends BaseQuickAdapter<NVRIPCInfo, BaseViewHolder> {
    int currentChannel = 0;

    public ChannelAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, NVRIPCInfo item) {
        // Channels are zero-based here, so channel 0 is shown as 1.
        helper.setText(R.id.channel_name, "通道"+(item.channel+1));
        helper.setVisible(R.id.channel_img,currentChannel==item.channel);
    }

    public void setCurrentChannel(int channel){
        currentChannel = channel;
        notifyDataSetChanged();
    }

    public int getCurrentChannel(){
        return currentChannel;
    }
}
