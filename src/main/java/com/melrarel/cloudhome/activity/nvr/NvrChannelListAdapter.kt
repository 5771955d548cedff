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

class NvrChannelListAdapter(val activity: NvrChannelListActivity,layoutResId: Int, data: MutableList<NVRIPCInfo>?) : BaseQuickAdapter<NVRIPCInfo, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: NVRIPCInfo) {
        // Each row keeps its own holder, so the video surface and the listeners bound below are
        // never reused for another channel's row.
        helper.setIsRecyclable(false)
        // The cover is read from a file named after the MAC address. Caches are skipped so a cover
        // saved later shows on the next bind. A missing file shows R.mipmap.pic.
        Glide.with(activity.mContext)
                .load(File(Constant.IMAGE_COVER_PARENT_PATH, "/${item.macAddr}.jpg"))
                .error(R.mipmap.pic)
                .centerCrop()
                .placeholder(R.mipmap.pic)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(helper.getView<ImageView>(R.id.cover_img))

        val videoView = helper.getView<VideoSurfaceViewNVR>(R.id.nvr_video_view)
        val playImg = helper.getView<ImageView>(R.id.play_btn)
        val collectImg = helper.getView<LinearLayout>(R.id.collect_linear)
        val fullScreenImg = helper.getView<ImageView>(R.id.full_screen_img)
        val progressBar = helper.getView<ProgressBar>(R.id.progress_bar)
        val nvrCheck = helper.getView<CheckBox>(R.id.nvr_check)

        // Listeners are set again on every bind, replacing those from the previous bind.
        nvrCheck.setOnCheckedChangeListener(ItemCheckListener(this,nvrCheck))
        playImg.setOnClickListener(PlayClickListener(this,progressBar,helper,item,videoView,playImg,nvrCheck))

        //AutoPlay
        if (activity.currentNVRIPCInfo != null) {
            // This auto-play runs on every bind of the row whose channel matches the activity's
            // current channel.
            if (activity.currentNVRIPCInfo!!.channel == item.channel) {
                playImg.callOnClick()
            }
        }

        videoView.setOnClickListener(VideoClickListener(this,item,collectImg))

        helper.getView<TextView>(R.id.collect_text).setOnClickListener(
                TextClickListener(this,helper,collectImg)
        )

        fullScreenImg.setOnClickListener(ViewClickListener(this))

        helper.getView<CheckBox>(R.id.collect_check)
                .setOnCheckedChangeListener(
                        CheckedItemListener(this,item,helper)
                )

        helper.getView<ImageView>(R.id.delete_dev)
                .setOnClickListener(
                        ItemClickListener(this,item,videoView)
                )
        helper.getView<ImageView>(R.id.photo_img).setOnClickListener(PhotoClickListener(this,item))
    }
}
