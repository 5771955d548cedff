/*
 * Tapping the playing row shows its play controls for five seconds. Taps on any other row are
 * ignored.
 */
package com.melrarel.cloudhome.activity.nvr

import android.os.Message
import android.view.View
import android.widget.LinearLayout
import com.dordato.ipclibrary.model.NVRIPCInfo

class PlayControlClickListener(private val adapter: NvrChannelAdapter, private val item: NVRIPCInfo, private val playControlView: LinearLayout) : View.OnClickListener{
    override fun onClick(v: View?) {
        if (item == adapter.activity.currentNVRIPCInfo) {
            // Clearing all pending handler work resets the five-second hide timer. It also drops
            // queued messages, so message 16 is re-posted after one second while recording.
            adapter.activity.handler.removeCallbacksAndMessages(null)
            if (adapter.activity.isRecording) {
                val m = Message.obtain()
                m.what = 16
                adapter.activity.handler.sendMessageDelayed(m, 1000)
            }
            playControlView.visibility = View.VISIBLE
            adapter.activity.handler.postDelayed({
                adapter.activity.runOnUiThread { playControlView.visibility = View.GONE }
            }, 5000)
        }
    }

}
