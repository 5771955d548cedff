/*
 * Runs on the UI thread after a login error and shows the same screenshot-failed message.
 */
package com.melrarel.cloudhome.activity.nvr

class SavePhotoLoginErrorRunnable(val owner: SavePhotoCallback) : Runnable {

    override fun run() {
        owner.activity.showMsg("截屏失败")
    }

}
