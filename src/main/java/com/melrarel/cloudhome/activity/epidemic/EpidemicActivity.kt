/*
 * Plays one camera's live stream in fullscreen landscape. initView reads the camera entity from
 * the intent, sets up the player, asks the VMS repository for a stream address and starts a
 * one-second counter. A received address resets the counter and starts playback, and a failed
 * request goes through one login-and-retry. Player errors show error_tv, and some error codes
 * fetch a new address once the current one is older than 100 seconds. onDestroy stops the counter
 * and playback.
 */
package com.melrarel.cloudhome.activity.epidemic

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.pili.pldroid.player.AVOptions
import com.pili.pldroid.player.PLOnErrorListener
import com.pili.pldroid.player.PLOnInfoListener
import com.pili.pldroid.player.PLOnPreparedListener
import com.pili.pldroid.player.widget.PLVideoTextureView
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.VmsRepository
import com.melrarel.cloudhome.entity.EpidemicPosListEntity
import com.melrarel.cloudhome.entity.VmsLiveEntity
import com.melrarel.cloudhome.entity.VmsLiveReq
import com.melrarel.cloudhome.vms.LoginEntity_Vms
import io.reactivex.disposables.Disposable
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class EpidemicActivity : BaseActivity() {
    /**
     * Set in initView from the "deviceEntity" extra; its ipcId picks the stream, so it must be set
     * before queryLiveUrl runs.
     */
    lateinit var ipcEntity: EpidemicPosListEntity.MapPosListDTO
    var liveUrl :String ?= null
    /**
     * Seconds since the last stream address arrived. periodCount raises it each tick, and a
     * successful query resets it to 0.
     */
    var count = 0
    /**
     * Held so onDestroy can stop the interval; null when it is not running.
     */
    var subscription: Subscription?=null
    var isFullscreen = true
    /**
     * Keeps the login fallback to one attempt per failed query. It is cleared on any successful
     * response and after the second failure.
     */
    private var reloginTried = false

    override fun initView(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // The cast throws if the extra is missing or of another type, so callers must pass a
        // MapPosListDTO under this key.
        ipcEntity  =intent.getSerializableExtra("deviceEntity") as EpidemicPosListEntity.MapPosListDTO
        // Player options and listeners are installed before queryLiveUrl can hand the player a
        // path.
        initPlayView()
        queryLiveUrl()
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.error_tv).setOnClickListener {
            it.visibility= View.GONE
             queryLiveUrl()
        }
        periodCount()
    }
    private fun periodCount() {
        // One tick per second, delivered on the main thread, keeps count as the rough age in
        // seconds of the current address.
        subscription  = Observable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Subscriber<Long?>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {
                        logUtils("消费---错误",e?.message)
                    }

                    override fun onNext(t: Long?) {
                        count++
                        logUtils("消费---", "")
                    }

                }
            )

    }
    /**
     * 根据ipcId查询直播流地址
     */
    private fun queryLiveUrl() {
        // Only ipcId comes from the selected camera; the other request arguments are fixed.
        var req = VmsLiveReq(ipcEntity.ipcId,0,464655,5,1)
        VmsRepository.getIns().DeviceGetStreamAddress(req).subscribe(object :
            CloudObserver<VmsLiveEntity>(baseDisposable) {
            override fun onNext(t: VmsLiveEntity) {
                reloginTried = false
                // The response must carry an address object; only a null url inside it leads to
                // the no-stream message.
                if (t.address!!.url != null) {
                    // Zeroing count marks the new address as fresh for the age check in the
                    // player's error handling.
                    count=0
                    liveUrl = t.address!!.url
                    logUtils("拉流地址---",liveUrl)
                    findViewById<TextView>(R.id.error_tv).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.loading_view).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.loading_tips).visibility =
                        View.VISIBLE
                    // Loading views are shown here and are hidden again by the info listener once
                    // the player reports progress.
                    findViewById<PLVideoTextureView>(R.id.playView).setVideoPath(liveUrl)
                    findViewById<PLVideoTextureView>(R.id.playView).start()
                } else {
                    showMsg("当前无实时监控")
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // A failure logs in and repeats the query once; a second failure shows
                // error_tv, which retries on tap.
                if (!reloginTried) {
                    reloginTried = true
                    loginVms()
                } else {
                    reloginTried = false
                    findViewById<TextView>(R.id.error_tv).visibility = View.VISIBLE
                }
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
            }
        })
    }
    /**
     * On a successful login the query runs again with reloginTried already true, so a further
     * failure ends at error_tv instead of looping.
     */
    private fun loginVms() {
        VmsRepository.getIns().login().subscribe(object : CloudObserver<LoginEntity_Vms>(baseDisposable) {
            override fun onNext(t: LoginEntity_Vms) {
                 queryLiveUrl()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The let skips cleanup when no interval was started, and nulling the field prevents a
        // second unsubscribe.
        subscription?.let {
            it.unsubscribe()
            subscription = null
        }
        // Stopping playback here releases the stream when the screen closes.
        findViewById<PLVideoTextureView>(R.id.playView).stopPlayback()
    }

    override fun getlayoutId()=R.layout.activity_epidemic

    private fun initPlayView() {
        // These options take effect because initPlayView runs before any setVideoPath call.
        val options = AVOptions().apply {
            this.setInteger("timeout", 10 * 1000)
            this.setInteger("mediacodec", 0)
            this.setInteger("live-streaming", 1)
            this.setInteger("open-retry-times", 5)
            this.setInteger("log-level", 2)
        }
        findViewById<PLVideoTextureView>(R.id.playView).setAVOptions(options)
        findViewById<PLVideoTextureView>(R.id.playView).setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT)
        findViewById<PLVideoTextureView>(R.id.playView).setBackgroundResource(R.color.black)
        findViewById<PLVideoTextureView>(R.id.playView).setDisplayOrientation(0)
        findViewById<PLVideoTextureView>(R.id.playView).setOnVideoSizeChangedListener(NoOpVideoSizeChangedListener)
        // Every player error pauses playback, shows error_tv and hides the loading views before
        // the code-specific handling below.
        findViewById<PLVideoTextureView>(R.id.playView).setOnErrorListener(object :
            PLOnErrorListener {
            override fun onError(errorCode: Int, extraData: Any?): Boolean {
                logUtils("错误码----", errorCode.toString())
                findViewById<PLVideoTextureView>(R.id.playView).pause()
                findViewById<TextView>(R.id.error_tv).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.loading_view).visibility = View.GONE
                findViewById<TextView>(R.id.loading_tips).visibility = View.GONE
                hideLoading()
                // Codes other than -3 fall through to return true after the common handling above.
                when (errorCode) {
                    -3 -> {
                        // 距上次获取地址超过100秒则重新获取
                        if (count>100){
                            queryLiveUrl()
                        }
                        return false
                    }
                    -4 -> {
                        hideLoading()
                        findViewById<TextView>(R.id.error_tv).visibility = View.VISIBLE
                    }
                    -2008 -> {
                        logUtils("播放器销毁---", errorCode.toString())
                    }
                }
                return true
            }
        })
        findViewById<PLVideoTextureView>(R.id.playView).setOnPreparedListener(object :
            PLOnPreparedListener {
            override fun onPrepared(preparedTime: Int) {
            }
        })
        findViewById<PLVideoTextureView>(R.id.playView).setOnInfoListener(object :
            PLOnInfoListener {
            override fun onInfo(what: Int, extra: Int, extraData: Any?) {
                // Each handled code hides error_tv, and two of them also hide the loading views
                // shown by queryLiveUrl; other codes change nothing.
                when (what) {
                    3 -> {
                        findViewById<TextView>(R.id.error_tv).visibility = View.GONE
                        findViewById<ProgressBar>(R.id.loading_view).visibility =
                            View.GONE
                        findViewById<TextView>(R.id.loading_tips).visibility =
                            View.GONE

                    }
                    200 -> {
                        findViewById<TextView>(R.id.error_tv).visibility = View.GONE
                    }
                    10004 -> {
                        findViewById<TextView>(R.id.error_tv).visibility = View.GONE
                        findViewById<ProgressBar>(R.id.loading_view).visibility =
                            View.GONE
                        findViewById<TextView>(R.id.loading_tips).visibility =
                            View.GONE
                    }
                }
            }
        })
    }
    /**
     *横屏
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Every configuration change applies the fullscreen flag again and stretches the texture
        // view over its parent.
        setFullScreen(true)
        super.onConfigurationChanged(newConfig)
    }
    /**
     *是否设置横屏撑满全屏
     * isFullscreen true横屏撑满 false不处理
     */
    fun setFullScreen(isFullscreen: Boolean) {
        // With false nothing changes, so flags and layout set earlier stay in place.
        if (isFullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // MATCH_PARENT in both directions makes the texture view fill its parent, whatever
            // size the rotation gives it.
            findViewById<PLVideoTextureView>(R.id.playView).textureView.layoutParams = lp
        }
    }

}
