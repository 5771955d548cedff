package com.melrarel.cloudhome.activity.online

import android.view.View
import android.widget.LinearLayout
import com.melrarel.cloudhome.R

/**
 * Posted 5 s after the last use of the playback controls: hides them again.
 */
class HideRunnable(private val activity: OnlineActivity) : Runnable {
    override fun run() {
        activity.findViewById<LinearLayout>(R.id.play_control_view)?.visibility = View.GONE
    }
}
