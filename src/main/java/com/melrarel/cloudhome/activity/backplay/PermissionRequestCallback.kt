/*
 * Handles the result of the storage-permission request made by ItemChildClickListener. It reaches
 * the activity, its camera, its dialog and its current entry only through that listener. When
 * every requested permission is granted, it stops playback and downloads the current SD-card
 * recording to a new file. The file is named with the current millisecond count plus ".mp4" under
 * Constant.VIDEO_PARENT_DOWN_PATH. Success sets the dialog's progress to 100, and either error
 * dismisses the dialog and shows "下载失败". A denial shows a request to enable storage.
 */
package com.melrarel.cloudhome.activity.backplay

import com.hjq.permissions.OnPermissionCallback
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.dordato.ipclibrary.video.PBVideoSurfaceView
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.base.contants.Constant

import java.io.File

internal class PermissionRequestCallback(private val listener: ItemChildClickListener) :
    OnPermissionCallback {
    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        // If only part of the request was granted, this method does nothing.
        if (all) {
            listener.activity.findViewById<PBVideoSurfaceView>(R.id.pb_Video).closePBVideo()
            // The name is built once, so downFile and the camera's download target are the same
            // path.
            val s = "${System.currentTimeMillis()}.mp4"
            listener.activity.downFile = File("${Constant.VIDEO_PARENT_DOWN_PATH}$s")
            listener.activity.downDialog?.show()
            listener.activity.camera?.downloadSDCardRecord(listener.activity.currentPlayData,
                "${Constant.VIDEO_PARENT_DOWN_PATH}$s",
                object : ISdkCallback<Any> {
                    override fun onSuccess(t: Any?) {
                        listener.activity.logUtils(
                            "下载成功---",
                            t.toString()
                        )
                        // Success only fills the progress; the dialog is not dismissed here.
                        listener.activity.downDialog?.setProgress(100)
                    }

                    override fun onError(errCode: Int) {
                        listener.activity.logUtils(
                            "下载onError---",
                            errCode.toString()
                        )
                        listener.activity.showMsg("下载失败")
                        listener.activity.downDialog?.dismiss()

                    }

                    override fun onLoginError(loginErrorCode: Int) {
                        listener.activity.logUtils(
                            "下载onLoginError---",
                            loginErrorCode.toString()
                        )
                        listener.activity.showMsg("下载失败")
                        listener.activity.downDialog?.dismiss()
                    }
                })
        }
    }

    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        listener.activity.showMsg("请开启储存权限")
    }
}
