/*
 * Launches the playback screen for this row's channel and passes the device under "ivyDevice".
 * Unlike most listeners here, it works for any row, not only the playing one.
 */
package com.melrarel.cloudhome.activity.nvr

import android.content.Intent
import android.view.View
import com.dordato.ipclibrary.model.NVRIPCInfo

class PlaybackClickListener(private val adapter: NvrChannelAdapter, private val item: NVRIPCInfo) : View.OnClickListener{
    override fun onClick(v: View?) {
        val intent = Intent(adapter.activity.mContext, NvrPlayBackActivity::class.java)
        intent.putExtra("ivyDevice", adapter.activity.dev)
        intent.putExtra("currentChannel", item.channel)
        adapter.activity.startActivity(intent)
    }
}
