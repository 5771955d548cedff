/*
 * Runs on the UI thread and tells the user the screenshot failed.
 */
package com.melrarel.cloudhome.activity.nvr

class SavePhotoErrorRunnable(val owner: SavePhotoCallback) : Runnable {

    override fun run() {
        owner.activity.showMsg("截屏失败")
    }

}
