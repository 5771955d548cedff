/*
 * Runs on the UI thread after a snapshot succeeds. It shows a saved-to-album message and, outside
 * MIUI, asks the media scanner to index the path held in the callback's shared reference.
 */
package com.melrarel.cloudhome.activity.nvr

import android.content.Intent
import android.net.Uri

import com.aries.ui.util.RomUtil

import java.io.File

class SavePhotoSuccessRunnable(val owner: SavePhotoCallback) : Runnable {

    override fun run() {
        owner.activity.showMsg("截屏已保存至\"相册\"")
        if (!RomUtil.isMIUI()) {
            val file = File(owner.fileName.element)
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(file)
            owner.activity.sendBroadcast(intent)
        }
    }

}
