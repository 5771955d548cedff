/*
 * Acts as a permission callback. Once every requested permission is granted and the activity has a
 * current video, it snaps the video view's frame and saves it through the activity's saveImage
 * under a millisecond-timestamp file name.
 */
package com.melrarel.cloudhome.activity.cloudbackplay

import com.aries.ui.util.RomUtil
import com.hjq.permissions.OnPermissionCallback
import com.dordato.playback.IvyCloudVideoView
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.base.contants.Constant

internal class ScreenshotPermissionCallback(
    private val activity: CloudBackPlayActivity
) : OnPermissionCallback {

    override fun onGranted(permissions: List<String>, all: Boolean) {
        if (all) {
            if (activity.currIvyVideo != null) {
                val bitmap = activity.findViewById<IvyCloudVideoView>(R.id.videoView)
                    .snapVideoBitmap()
                // A null bitmap ends the flow with no message.
                if (bitmap != null) {
                    // VIVO ROMs save into IMAGE_PARENT_PATH + "/" + OPENID, with no trailing slash
                    // or MAC folder, and other ROMs save straight into VIDEO_PARENT_DOWN_PATH.
                    if (RomUtil.isVIVO()) {
                        activity.saveImage(bitmap, Constant.IMAGE_PARENT_PATH + "/" + Constant.OPENID,
                            System.currentTimeMillis().toString() + ".jpg", "截屏已保存至相册")
                    } else {
                        activity.saveImage(bitmap, Constant.VIDEO_PARENT_DOWN_PATH,
                            System.currentTimeMillis().toString() + ".jpg", "截屏已保存至相册")
                    }
                }
            } else {
                activity.showMsg("未选择播放视频，无法截图")
            }
        }
    }

    /**
     * A denial, permanent or not, only shows the storage prompt.
     */
    override fun onDenied(permissions: List<String>, never: Boolean) {
        activity.showMsg("请开启储存权限")
    }
}
