/*
 * Receives playback events from PBVideoSurfaceViewNVR for the close-then-play sequence begun by a
 * row tap. Only closePBVideoSucc acts: it logs, then plays the activity's currentPlayData,
 * reaching the activity through the click listener that created this object. The other open,
 * pause, resume, seek, progress and completion callbacks do nothing, including close failure, so a
 * failed close leaves the chosen record unplayed.
 */
package com.melrarel.cloudhome.activity.nvr

import com.dordato.ipclibrary.video.INVRPBVideoListener

class NvrPlayBackVideoListener(private val listener: NvrPlayBackItemChildClickListener) : INVRPBVideoListener {
    override fun closePBVideoFail(p0: Int) {
    }

    // 上一段回放关闭后再播放选中的录像
    override fun closePBVideoSucc() {
                    listener.activity.logUtils("回调顺序---", "closePBVideoSucc")
                  // currentPlayData is read when the callback fires, so a tap landing before the
                  // close finishes changes which record plays.
                  listener.activity.playPBVideo(listener.activity.currentPlayData)
    }

    override fun openPBVideoSucc() {

    }

    override fun openPBVideoFail(p0: Int) {

    }

    override fun onPlayStart() {

    }

    override fun onPlayLoadProgress(p0: Int) {

    }

    override fun onPlaying(p0: Int) {

    }

    override fun onPlayComplete() {

    }

    override fun onPlayFail() {

    }

    override fun pausePBVideoSucc() {

    }

    override fun pausePBVideoFail(p0: Int) {

    }

    override fun resumePBVideoSucc() {

    }

    override fun resumePBVideoFail(p0: Int) {

    }

    override fun seekPBVideoSucc() {

    }

    override fun seekPBVideoFail(p0: Int) {

    }

}
