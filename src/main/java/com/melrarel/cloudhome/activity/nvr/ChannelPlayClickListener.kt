/*
 * Starts live playback of one NVR channel when its row is tapped, so that only one row streams at
 * a time. The row the activity marks as current is closed first. The callback then drives this
 * row's progress bar, play icon, speed label and cover snapshot. currentNvrView and
 * currentNVRIPCInfo are set only when an open succeeds. On close, the flags isNeedReStart, isGc
 * and isRecording decide what happens next, which can include reopening the channel at a new
 * quality.
 */
package com.melrarel.cloudhome.activity.nvr

import android.graphics.Bitmap
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dordato.ipclibrary.model.NVRIPCInfo
import com.dordato.ipclibrary.video.INVRLiveVideoView
import com.dordato.ipclibrary.video.VideoSurfaceViewNVR
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.base.contants.Constant

class ChannelPlayClickListener(private val adapter: NvrChannelAdapter, private val videoProgress: ProgressBar, private val holder: BaseViewHolder, private val item: NVRIPCInfo, private val nvrView: VideoSurfaceViewNVR, private val playImage: ImageView, private val mirrorCheckBox: CheckBox) : View.OnClickListener{
    override fun onClick(v: View?) {
        videoProgress.visibility = View.VISIBLE
        holder.getView<ImageView>(R.id.cover_img).visibility = View.GONE
        // The previously current row is closed through its own video view and channel number, and
        // its loader and play controls are hidden.
        if (adapter.activity.currentNvrView != null) {
            adapter.activity.logUtils("nvr通道--", "关闭通道号" + adapter.activity.currentNVRIPCInfo!!.channel)
            adapter.activity.currentNvrView!!.findViewById<VideoSurfaceViewNVR>(R.id.nvr_video_view).closeVideo(adapter.activity.currentNVRIPCInfo!!.channel)
            adapter.activity.currentNvrView!!.findViewById<ProgressBar>(R.id.video_load_progressbar)?.visibility = View.GONE
            adapter.activity.currentNvrView!!.findViewById<LinearLayout>(R.id.play_control_view).visibility = View.GONE
        }
        // The row label swaps "IPC" for "CH", so "IPC3" becomes "CH3".
        holder.setText(R.id.channel_name, item.devName.replace("IPC", "CH"))
        // Opens at quality 1. The anonymous callback below is passed again as `this` when a
        // restart reopens the channel.
        nvrView.openNVRVideo(adapter.activity.ivyNVR, item.channel, 1, object : INVRLiveVideoView {
            override fun openVideoSuccess(p0: Int) {
                videoProgress.visibility = View.GONE
                playImage.visibility = View.GONE
                // The current row and info are recorded only here, so a failed open never makes
                // this row current.
                adapter.activity.currentNvrView = holder.itemView
                adapter.activity.currentNVRIPCInfo = item
                adapter.activity.currentNvrView!!.tag = item.channel
                adapter.activity.initMirrorAndFlip(mirrorCheckBox)
                adapter.activity.logUtils("nvr通道--", "播放成功$p0")
                adapter.activity.logUtils("nvr通道--", "播放通道号${item.channel}")
            }

            override fun onOpenVideoFail(p0: Int) {
                adapter.activity.logUtils("nvr通道--", "播放失败$p0")
                playImage.visibility = View.VISIBLE
                videoProgress.visibility = View.GONE
            }

            override fun closeVideoSuccess() {
                adapter.activity.logUtils("nvr通道--", "关闭成功")
                // Skips all view work once the activity is finishing or destroyed, because close
                // callbacks can still arrive during teardown.
                if (!adapter.activity.isFinishing && !adapter.activity.isDestroyed) {
                    playImage.visibility = View.GONE
                    // Without a pending restart, the row goes back to idle: the play icon is shown
                    // and the label is reset to "流畅".
                    if (!adapter.activity.isNeedReStart) {
                        playImage.visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.definition_tv).text = "流畅"
                    }
                    if (adapter.activity.isRecording) {
                        if (adapter.activity.currentNvrView != null) {
                            adapter.activity.currentNvrView!!.findViewById<CheckBox>(R.id.record_img).isChecked = false
                        }
                    }
                    // isGc asks for the current channel to be forgotten after closing. The flag is
                    // cleared so that this happens only once.
                    if (adapter.activity.isGc) {
                        adapter.activity.isGc = false
                        adapter.activity.currentNvrView = null
                        adapter.activity.currentNVRIPCInfo = null
                    }
                    if (adapter.activity.isNeedReStart) {
                        adapter.activity.isNeedReStart = false
                        // Reopens at 0 when the label reads "超清" and at 1 for any other text, such
                        // as "流畅".
                        val quality = if (holder.getView<TextView>(R.id.definition_tv).text != "超清") 1 else 0
                        nvrView.openNVRVideo(adapter.activity.ivyNVR, adapter.activity.currentNVRIPCInfo!!.channel, quality, this)
                    }
                }
            }

            override fun closeVideoFail(p0: Int) {
                adapter.activity.logUtils("nvr通道--", "关闭失败$p0")
                playImage.visibility = View.GONE
            }

            override fun netFlowSpeedRefresh(p0: String?) {
                // A null speed string is shown as "0B/S".
                holder.setText(R.id.flow_speed, p0
                        ?: "0B/S")
            }

            override fun firstFrameDone(p0: Bitmap?) {
                videoProgress.visibility = View.GONE
                if (p0 != null) {
                    // The first decoded frame is saved as a .jpg cover image named by MAC address.
                    val imagePath = Constant.IMAGE_COVER_PARENT_PATH + "/" + adapter.activity.dev.macAddr + ".jpg"
                    adapter.activity.saveImage(p0, Constant.IMAGE_COVER_PARENT_PATH, "/" + item.macAddr + ".jpg", "", imagePath)
                }
            }
        })
    }

}
