/*
 * Binds each NVR channel to a list row. It loads a cover snapshot from disk and wires the row's
 * play, mirror, definition, full-screen, record, snapshot and playback controls to listeners that
 * share this adapter and the owning activity. The row whose channel matches the activity's current
 * channel starts playing on its own. New listeners are created on every bind, and each one holds
 * that row's views and item.
 */
package com.melrarel.cloudhome.activity.nvr

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dordato.ipclibrary.model.NVRIPCInfo
import com.dordato.ipclibrary.video.VideoSurfaceViewNVR
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.base.contants.Constant

import java.io.File

class NvrChannelAdapter(val activity: NvrChannelListActivity,layoutResId: Int, data: List<NVRIPCInfo>?) : BaseQuickAdapter<NVRIPCInfo, BaseViewHolder>(layoutResId, data?.toMutableList()) {

    override fun convert(helper: BaseViewHolder, item: NVRIPCInfo) {
        // The row is kept out of view recycling, so a holder with a live video surface is not
        // reused for another channel.
        helper.setIsRecyclable(false)
        // The cover file is named after the MAC address. Memory and disk caching are both off, so
        // a newly saved snapshot at the same path appears on the next bind. The placeholder image
        // is shown while loading and when loading fails.
        Glide.with(activity.mContext)
                .load(File(Constant.IMAGE_COVER_PARENT_PATH, "/${item.macAddr}.jpg"))
                .error(R.mipmap.pic)
                .centerCrop()
                .placeholder(R.mipmap.pic)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(helper.getView<ImageView>(R.id.cover_img))

        val videoView = helper.getView<VideoSurfaceViewNVR>(R.id.nvr_video_view)
        val playImg = helper.getView<ImageView>(R.id.play_img)
        val collectImg = helper.getView<LinearLayout>(R.id.play_control_view)
        val fullScreenImg = helper.getView<ImageView>(R.id.full_screen_img)
        val progressBar = helper.getView<ProgressBar>(R.id.video_load_progressbar)
        val nvrCheck = helper.getView<CheckBox>(R.id.mirror_checkBox)

        nvrCheck.setOnCheckedChangeListener(MirrorCheckedListener(this,nvrCheck))
        playImg.setOnClickListener(ChannelPlayClickListener(this,progressBar,helper,item,videoView,playImg,nvrCheck))

        //AutoPlay
        if (activity.currentNVRIPCInfo != null) {
            // A simulated click on the play button sends the current channel through the same path
            // as a manual play.
            if (activity.currentNVRIPCInfo!!.channel == item.channel) {
                playImg.callOnClick()
            }
        }

        videoView.setOnClickListener(PlayControlClickListener(this,item,collectImg))

        helper.getView<TextView>(R.id.definition_tv).setOnClickListener(
                DefinitionPopToggleListener(this,helper,collectImg)
        )

        fullScreenImg.setOnClickListener(NvrLandChannelClickListener(this))

        helper.getView<CheckBox>(R.id.record_img)
                .setOnCheckedChangeListener(
                        RecordCheckedListener(this,item,helper)
                )

        helper.getView<ImageView>(R.id.delete_dev)
                .setOnClickListener(
                        SnapshotClickListener(this,item,videoView)
                )
        helper.getView<ImageView>(R.id.photo_img).setOnClickListener(PlaybackClickListener(this,item))
    }
}
