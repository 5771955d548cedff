/*
 * Clears the activity's reference to the quality popup when it closes, then hides the play
 * controls five seconds later through the activity handler.
 */
package com.melrarel.cloudhome.activity.nvr

import android.view.View
import android.widget.PopupWindow

class DefinitionPopDismissListener(private val activity: NvrChannelListActivity, private val playControlView: View) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        activity.definitionPop = null
        activity.handler.postDelayed({
            activity.runOnUiThread { playControlView.visibility = View.GONE }
        }, 5000)
    }

}
