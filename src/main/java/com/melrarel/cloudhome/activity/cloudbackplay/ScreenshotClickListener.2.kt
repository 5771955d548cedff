package com.melrarel.cloudhome.activity.cloudbackplay

import android.view.View
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.dordato.playback.IvyCloudVideoView
import com.melrarel.cloudhome.R

/**
 * Capture starts only while the video view reports playback; storage permissions are requested
 * first, and the callback receives this listener.
 */
class ScreenshotClickListener(private val activity:CloudBackPlayActivity):View.OnClickListener {
    override fun onClick(v: View?) {
        val  playView = activity.findViewById<IvyCloudVideoView>(R.id.videoView)
        if (!playView.isVideoPlaying){
            activity.showMsg("未选择播放视频，无法截图")
        }else{
            XXPermissions.with(activity)
                .permission(
                    Permission.WRITE_EXTERNAL_STORAGE,
                    Permission.READ_EXTERNAL_STORAGE
                )
                .request(ScreenshotPermissionCallback(this))

        }
    }
}
