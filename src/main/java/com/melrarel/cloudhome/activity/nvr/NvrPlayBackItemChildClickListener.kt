/*
 * Handles taps on playback record rows in NvrPlayBackActivity. Each tap stores that row's record
 * as currentPlayData. An item_ll tap on a different row, or on any row while nothing is playing,
 * marks the row as playing and closes the current channel's playback. The close-success callback
 * then plays the stored record.
 */
package com.melrarel.cloudhome.activity.nvr

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dordato.ipclibrary.model.PlaybackRecordInfo
import com.dordato.ipclibrary.video.PBVideoSurfaceViewNVR
import com.melrarel.cloudhome.R

class NvrPlayBackItemChildClickListener(val activity: NvrPlayBackActivity):
    com.chad.library.adapter.base.listener.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Stored before the view id is checked, so taps on any child view change the pending
        // record.
        activity!!.currentPlayData = activity!!.mAdapter!!.data.get(position) as PlaybackRecordInfo
        if (view!!.id == R.id.item_ll) {
            if (position != activity!!.mAdapter!!.getPlayPosition() || !activity!!.isPlaying) {
                activity!!.mAdapter!!.setPlayPosition(position)

                // Playback is not started here; NvrPlayBackVideoListener starts the new record
                // only after the close succeeds.
                activity!!.findViewById<PBVideoSurfaceViewNVR>(R.id.pb_Video).closeDiskPBVideo(activity!!.currentChannel!!,NvrPlayBackVideoListener(this))

            }
        }

    }


}
