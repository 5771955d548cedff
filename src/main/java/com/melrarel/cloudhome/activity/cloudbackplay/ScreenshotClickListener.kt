/*
 * Takes a still frame from the cloud playback video view and saves it as a JPEG. A tap while the
 * view is not playing only shows a message. Otherwise storage permissions are requested, and once
 * all are granted and the activity has a current video, the frame from snapVideoBitmap goes to the
 * activity's saveImage with a folder and a millisecond-timestamp file name.
 */
package com.melrarel.cloudhome.activity.cloudbackplay

import android.view.View
import com.aries.ui.util.RomUtil
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.dordato.playback.IvyCloudVideoView
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.base.contants.Constant

/**
 * Capture starts only while the video view reports playback; storage permissions are requested
 * first, and the callback receives this listener.
 * The snapshot is saved under the album's OPENID/<mac>/ folder.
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
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String?>?, all: Boolean) {
                        // A partial grant leaves all false, and nothing happens.
                        if (all) {
                            if (activity.currIvyVideo != null) {
                                val bitmap = activity.findViewById<IvyCloudVideoView>(R.id.videoView).snapVideoBitmap()
                                // A null bitmap ends the flow silently, with no message.
                                if (bitmap != null) {
                                    // VIVO ROMs save under IMAGE_PARENT_PATH and others under
                                    // VIDEO_PARENT_DOWN_PATH. In both cases the folder is base +
                                    // "/" + OPENID + "/" + mac + "/" and the file name is the
                                    // current millis plus ".jpg".
                                    if (RomUtil.isVIVO()) {
                                        activity.saveImage(bitmap, Constant.IMAGE_PARENT_PATH + "/" + Constant.OPENID + "/" + activity.ivyDevice.macAddr + "/",
                                                System.currentTimeMillis().toString() + ".jpg", "截屏已保存至相册")
                                    } else {
                                        activity.saveImage(bitmap, Constant.VIDEO_PARENT_DOWN_PATH + "/" + Constant.OPENID + "/" + activity.ivyDevice.macAddr + "/",
                                                System.currentTimeMillis().toString() + ".jpg", "截屏已保存至相册")
                                    }
                                }
                            } else {
                                activity.showMsg("未选择播放视频，无法截图")
                            }
                        }
                    }

                    // Any denial, permanent or not, gives the same prompt to enable storage.
                    override fun onDenied(permissions: List<String?>?, never: Boolean) {
                        activity.showMsg("请开启储存权限")
                    }
                })

        }
    }
}
