/*
 * Reacts to the Boolean from a bitmap save. On success it shows msg when one is given, and it asks
 * the media scanner to index the file on ROMs that RomUtil does not report as MIUI. A false result
 * does nothing.
 */
package com.melrarel.cloudhome.activity.cloudbackplay

import android.content.Intent
import android.net.Uri
import com.aries.ui.util.RomUtil
import com.melrarel.cloudhome.base.net.CloudObserver
import io.reactivex.disposables.CompositeDisposable
import java.io.File

/**
 * 保存图片 侧监听, 主要功能如下：
 * 1.保存成功后提示。
 * 2.通知系统扫描保存的图片。
 *
 */
class SaveImageObserver(private val activity: CloudBackPlayActivity, private val msg: String?, private val filePath: String,private val fileName: String, disposable: CompositeDisposable) :
    CloudObserver<Boolean>(disposable) {
    override fun onNext(isSaved: Boolean) {
        msg?.let {
            if (isSaved) {
                activity.showMsg(msg)
            }
        }
        //保存文件之后发送广播，通知android 系统进行扫描，以便能在相册中找到保存到本地的图片。
        if (isSaved && !RomUtil.isMIUI()) {
            // Rebuilds the same concatenated path BitmapSaver writes to, so filePath and fileName
            // must match the values given there.
            val file =  File(filePath+fileName)
            val  intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
             intent.data = Uri.fromFile(file)
            activity.sendBroadcast(intent)
        }
    }


}
