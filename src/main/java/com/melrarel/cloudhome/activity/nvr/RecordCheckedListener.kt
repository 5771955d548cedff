/*
 * Starts or stops recording for the playing channel and shows or hides its record timer to match.
 */
package com.melrarel.cloudhome.activity.nvr

import android.widget.CheckBox
import android.widget.CompoundButton
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dordato.ipclibrary.model.NVRIPCInfo
import com.melrarel.cloudhome.R

class RecordCheckedListener(private val adapter: NvrChannelAdapter, private val item: NVRIPCInfo, private val holder: BaseViewHolder) : CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (item == adapter.activity.currentNVRIPCInfo) {
            holder.setVisible(R.id.record_time_for_channel, isChecked)
            adapter.activity.record(isChecked, item)
        } else {
            if (isChecked) {
                adapter.activity.showMsg("当前通道无法录制")
                holder.getView<CheckBox>(R.id.record_img).isChecked = false
            }
        }
    }
}
