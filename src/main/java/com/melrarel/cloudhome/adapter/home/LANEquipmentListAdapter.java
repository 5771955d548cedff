/*
 * Lists devices found on the local network, one row per device, showing only its name.
 */
package com.melrarel.cloudhome.adapter.home;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dordato.ipclibrary.model.DiscoveryDev;
import com.melrarel.cloudhome.R;

import java.util.List;

public class LANEquipmentListAdapter extends BaseQuickAdapter<DiscoveryDev, com.chad.library.adapter.base.viewholder.BaseViewHolder> {

    public LANEquipmentListAdapter(int layoutResId, List<DiscoveryDev> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, DiscoveryDev discoveryDev) {
        // The name is read straight from the public field of the discovery record.
        baseViewHolder.setText(R.id.title_tv, discoveryDev.name);
    }
}
