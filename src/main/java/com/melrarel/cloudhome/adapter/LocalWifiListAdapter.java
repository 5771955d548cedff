/*
 * Shows Wi-Fi entries reported by a device, one row per DevWiFiDetail, with only the SSID bound to
 * the row's name label; the list is supplied at construction.
 */
package com.melrarel.cloudhome.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dordato.ipclibrary.model.DevWiFiDetail;
import com.melrarel.cloudhome.R;

import java.util.List;

public class LocalWifiListAdapter extends BaseQuickAdapter<DevWiFiDetail, BaseViewHolder> {
    public LocalWifiListAdapter(int layoutResId, List<DevWiFiDetail> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DevWiFiDetail itemData) {
        helper.setText(R.id.name_tv, itemData.ssid);
    }
}
