/*
 * Handles the Boolean result of a save-image stream. On success it shows the optional message and,
 * outside MIUI, asks the media scanner to index both the saved file and the NVR picture path. If
 * the target folder is the cover folder, it also posts a device-refresh event, whether or not the
 * save succeeded.
 */
package com.melrarel.cloudhome.activity.nvr

import android.content.Intent
import android.net.Uri

import com.aries.ui.util.RomUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.message.DeviceRefreshMessage

import io.reactivex.disposables.CompositeDisposable

import java.io.File

class SaveImageObserver(private val activity : BaseActivity,
                        private val msg : String?,
                        private val filePath : String,
                        private val fileName : String,
                        private val nvrPicPath : String,
                        disposable : CompositeDisposable) : CloudObserver<Boolean>(disposable) {
    override fun onNext(value: Boolean) {
        if (msg != null && value) activity.showMsg(msg)
        if (value && !RomUtil.isMIUI()) {
            // The path and name are joined directly, so filePath must end with a separator.
            var file = File(filePath + fileName)
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(file)
            activity.sendBroadcast(intent)

            file = File(nvrPicPath)
            val intent0 = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent0.data = Uri.fromFile(file)
            activity.sendBroadcast(intent0)
        }
        // This is a plain string comparison, so an equivalent path written differently will not
        // match.
        if (Constant.IMAGE_COVER_PARENT_PATH == filePath) {
            LiveEventBus
                    .get<Any>("设备数量刷新")
                    .post(DeviceRefreshMessage(113, "刷新"))
        }
    }
}
