/*
 * Handles taps on child views of a row in SdCardBackPlayActivity's list. It first stores the
 * tapped row's entry as the activity's currentPlayData. A download button then asks for storage
 * permissions, and PermissionRequestCallback later reads currentPlayData and the activity through
 * this listener. A row tap switches playback to that entry.
 */
package com.melrarel.cloudhome.activity.backplay

import android.Manifest
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.permissions.XXPermissions
import com.dordato.ipclibrary.video.PBVideoSurfaceView
import com.melrarel.cloudhome.R

internal class ItemChildClickListener(val activity: SdCardBackPlayActivity) :
    OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // This is set before branching so both the download path and playPBVideo use the tapped
        // entry. mAdapter must already be non-null, or the !! throws.
        activity.currentPlayData = activity.mAdapter!!.data[position]
        when (view.id) {
            R.id.down_file -> {
                XXPermissions.with(activity)
                    .permission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .request(PermissionRequestCallback(this))
            }
            R.id.item_ll -> {
                // Tapping the row that is both selected and playing does nothing. A selected row
                // that has stopped is restarted.
                if (activity.mAdapter!!.getPlayPosition() == position
                    && activity.isPlaying()
                ) {
                    return
                }

                // The position is recorded and the surface's current stream is closed before the
                // new entry starts, so only one playback stream is open at a time.
                activity.mAdapter!!.setPlayPosition(position)
                activity.findViewById<PBVideoSurfaceView>(R.id.pb_Video).closePBVideo()
                activity.playPBVideo(activity.currentPlayData)
            }
        }
    }
}
