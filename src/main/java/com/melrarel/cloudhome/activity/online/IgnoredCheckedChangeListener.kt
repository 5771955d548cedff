package com.melrarel.cloudhome.activity.online

import android.widget.CompoundButton

/**
 * The horizontal box of the mirror popup changes the camera from its click listener; its checked
 * state alone does nothing.
 */
class IgnoredCheckedChangeListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    }
}
