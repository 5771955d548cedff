/*
 * Opens the landscape channel list for the device, passes the playing channel, and waits for a
 * result.
 */
package com.melrarel.cloudhome.activity.nvr

import android.content.Intent
import android.view.View

class NvrLandChannelClickListener (private val adapter: NvrChannelAdapter) : View.OnClickListener{
    override fun onClick(v: View?) {
        val intent = Intent(adapter.activity, NvrLandChannelListActivity::class.java)
        intent.putExtra("dev", adapter.activity.dev)
        // Throws if no channel has opened successfully, because currentNVRIPCInfo is then null.
        intent.putExtra("currentChannel", adapter.activity.currentNVRIPCInfo!!.channel)
        adapter.activity.startActivityForResult(intent, 811)
    }

}
