/*
 * Opens the mirror/flip popup, anchored to the checkbox, whenever the box becomes checked.
 * Unchecking does nothing here.
 */
package com.melrarel.cloudhome.activity.nvr

import android.widget.CheckBox
import android.widget.CompoundButton

class MirrorCheckedListener(private val adapter: NvrChannelAdapter, private val mirrorCheckBox: CheckBox) : CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            adapter.activity.mirrorPopShow(mirrorCheckBox)
        }
    }

}
