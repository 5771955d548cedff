/*
 * Plays one local video, passed in by intent, with ExoPlayer through a FileProvider content URI.
 * It hides the stock controls and uses a single play/pause image instead. The player is built and
 * started in initView and kept in mPlayer only so onDestroy can release it.
 */
package com.melrarel.cloudhome.activity.nvr

import android.os.Bundle
import android.widget.ImageView

import androidx.core.content.FileProvider

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.entity.PhotoEntity

import java.io.File

class VideoDetails2Activity :BaseActivity(){
    lateinit var currentItem: PhotoEntity
    private var mPlayer: SimpleExoPlayer? = null
    override fun initView(savedInstanceState: Bundle?) {
        currentItem=intent.getSerializableExtra("currentEntity") as PhotoEntity
        val player=  SimpleExoPlayer.Builder(mContext).build()
        mPlayer = player
        //bind the player to the view.
        findViewById<PlayerView>(R.id.playerView).player=player
        // This uses the same FileProvider authority as photo sharing. getUriForFile throws if no
        // provider with that authority covers this file.
        val	uri = FileProvider.getUriForFile(mContext, applicationContext.packageName + ".fileprovider", File(currentItem.path))

        val userAgent =Util.getUserAgent(mContext,"com.melrarel.cloudhome")
        val dfaculty=DefaultDataSourceFactory(mContext,userAgent)
        // The default data source factory resolves the content URI, and a progressive source plays
        // the whole file without adaptive streaming.
        val pro = ProgressiveMediaSource.Factory(dfaculty).createMediaSource(uri)
        player.prepare(pro)
        player.playWhenReady=true
        //隐藏控制器
        findViewById<PlayerView>(R.id.playerView).useController=false
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        player.addListener(object :Player.EventListener{
            override fun onLoadingChanged(isLoading: Boolean) {
            }

        })
        logUtils("kkkkkk------",player.duration.toString())
        // icon_bofang marks the playing state, matching playWhenReady being set to true above.
        findViewById<ImageView>(R.id.play_sate_img).setImageResource(R.mipmap.icon_bofang)
        findViewById<ImageView>(R.id.play_sate_img).setOnClickListener {
            // The check reads isPlaying, which is false while buffering, so a tap during buffering
            // keeps icon_bofang and only re-asserts play.
            if(player.isPlaying){
                findViewById<ImageView>(R.id.play_sate_img).setImageResource(R.mipmap.icon_zanting)
                player.setPlayWhenReady(false)
            }else{
                findViewById<ImageView>(R.id.play_sate_img).setImageResource(R.mipmap.icon_bofang)
                player.setPlayWhenReady(true)
            }
        }
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy and then nulled, so its decoder and
        // surface are not held after the screen closes.
        mPlayer?.release()
        mPlayer = null
        super.onDestroy()
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_video_details2
    }
}
