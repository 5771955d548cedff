/*
 * Lists devices in a popup. Each name shows a selected-style drawable when the device is online
 * and an unselected one otherwise, and getChoicedDev picks a device using the same online flag.
 */
package com.melrarel.cloudhome.adapter.cloudbackplay;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.entity.greendao.DeviceEntity;

import java.util.List;

public class AlarmDevicePopAdapter extends BaseQuickAdapter<DeviceEntity, BaseViewHolder> {

    DeviceEntity choiceDev=null;
    public AlarmDevicePopAdapter(int layoutResId, List<DeviceEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceEntity deviceEntity) {
        // With recycling off, each holder stays tied to its row.
        helper.setIsRecyclable(false);
        TextView view = helper.getView(R.id.dev_name);
        view.setText(deviceEntity.getDeviceName());
        if(deviceEntity.isOnLine()) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, helper.itemView.getResources().getDrawable(R.drawable.icon_xuanze), null);
        }else{
            view.setCompoundDrawablesWithIntrinsicBounds(null,null,helper.itemView.getResources().getDrawable(R.drawable.no_xuanze),null);
        }

    }

    /**
     * Scans in list order and keeps the last online device, so when several are online the latest
     * one wins. If none is online, it returns the device found by an earlier call, or null on the
     * first call.
     */
    public DeviceEntity getChoicedDev() {
        List<DeviceEntity> list = getData();
        for(DeviceEntity deviceEntity:list) {
            if(deviceEntity.isOnLine()) {
                choiceDev = deviceEntity;
            }
        }
        return choiceDev;
    }
}
