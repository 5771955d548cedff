/*
 * Unchecks the given checkbox whenever the popup closes, so the toggle matches the hidden popup.
 */
package com.melrarel.cloudhome.activity.nvr

import android.widget.CheckBox
import android.widget.PopupWindow

class MirrorPopDismissListener(private val indexView: CheckBox) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        indexView.isChecked = false
    }

}
