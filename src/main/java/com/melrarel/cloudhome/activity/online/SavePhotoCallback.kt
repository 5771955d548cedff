package com.melrarel.cloudhome.activity.online

import android.content.Intent
import android.net.Uri
import com.aries.ui.util.RomUtil
import com.dordato.ipclibrary.sdk.ISdkCallback
import java.io.File

/**
 * Result of video_view.snap: every outcome shows its message on the UI thread and clears
 * isSaveing, so the next snapshot can be taken.
 */
class SavePhotoCallback(val activity: OnlineActivity, val path: String) : ISdkCallback<Any> {

    override fun onSuccess(data: Any?) {
        activity.runOnUiThread {
            activity.isSaveing = false
            activity.showMsg("截屏已保存至\"相册\"")
            if (!RomUtil.isMIUI()) {
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(File(path))
                activity.sendBroadcast(intent)
            }
        }
    }

    override fun onError(errorCode: Int) {
        activity.runOnUiThread {
            activity.isSaveing = false
            activity.showMsg("截屏失败")
        }
    }

    override fun onLoginError(errorCode: Int) {
        onError(errorCode)
    }
}
