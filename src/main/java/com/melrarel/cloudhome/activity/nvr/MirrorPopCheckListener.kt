/*
 * One shared checked-change listener whose handler does nothing with the new checked state.
 */
package com.melrarel.cloudhome.activity.nvr

import android.widget.CompoundButton

object MirrorPopCheckListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    }
}
