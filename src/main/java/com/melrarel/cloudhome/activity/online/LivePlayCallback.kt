package com.melrarel.cloudhome.activity.online

import android.graphics.Bitmap
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.dordato.ipclibrary.video.IVideoListener
import com.melrarel.cloudhome.base.base.contants.Constant
import kotlinx.android.synthetic.main.activity_online.*

/**
 * Result of camera.loginDevice in OnlineActivity.play: once logged in the live video opens and the
 * camera's settings are read; the video events go to the activity's handler (32 video shown,
 * 33 play error, 3 speed label) and the first frame becomes the device's cover in the home list.
 */
class LivePlayCallback(private val activity: OnlineActivity) : ISdkCallback<Any>, IVideoListener {

    override fun onSuccess(data: Any?) {
        activity.runOnUiThread {
            activity.video_view.openVideo(activity.camera, this)
            activity.getCameraInfo()
        }
    }

    override fun onError(errorCode: Int) {
        activity.handler.sendEmptyMessage(33)
    }

    override fun onLoginError(errorCode: Int) {
        activity.handler.sendEmptyMessage(33)
    }

    override fun openVideoSucc() {
        activity.handler.sendEmptyMessage(32)
    }

    override fun openVideoFail(errorCode: Int) {
        activity.handler.sendEmptyMessage(33)
    }

    override fun closeVideoSucc() {
    }

    override fun closeVideoFail(errorCode: Int) {
    }

    override fun firstFrameDone(bitmap: Bitmap) {
        activity.runOnUiThread {
            activity.saveImage(bitmap, Constant.IMAGE_COVER_PARENT_PATH, "/" + activity.dev.getMacAddr() + ".jpg", null)
        }
    }

    override fun netFlowSpeedRefresh(speed: String) {
        activity.handler.sendMessage(activity.handler.obtainMessage(3, speed))
    }
}
