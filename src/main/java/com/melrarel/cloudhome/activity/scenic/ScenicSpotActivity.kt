/*
 * Plays one device's live stream full screen in landscape. initView reads the device from the
 * "deviceEntity" extra and sets up the player, then queryLiveUrl fetches a stream URL from
 * VmsRepository and starts playback; a failed fetch logs in through loginVms and fetches once
 * more. Player callbacks switch error_tv, loading_view and loading_tips between the loading,
 * playing and error states, and tapping error_tv fetches again. A one-second interval counts
 * seconds in count, which gates retries on player error -3; onDestroy stops the interval and the
 * player.
 */
package com.melrarel.cloudhome.activity.scenic

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.pili.pldroid.player.AVOptions
import com.pili.pldroid.player.PLOnErrorListener
import com.pili.pldroid.player.PLOnInfoListener
import com.pili.pldroid.player.PLOnPreparedListener
import com.pili.pldroid.player.PLOnVideoSizeChangedListener
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.VmsRepository
import com.melrarel.cloudhome.entity.CatalogMessage
import com.melrarel.cloudhome.entity.VmsLiveEntity
import com.melrarel.cloudhome.entity.VmsLiveReq
import com.melrarel.cloudhome.vms.LoginEntity_Vms
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_scenic_spot.*
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class ScenicSpotActivity : BaseActivity() {
    var isFullscreen = true
    var liveUrl: String? = null
    /**
     * Set in initView from the intent extra; queryLiveUrl reads it, so no query may run before
     * that.
     */
    lateinit var ipcEntity: CatalogMessage.IpcListDTO
    /**
     * Seconds since the last stream URL arrived: the interval adds one per tick, and a non-null
     * URL resets it to 0.
     */
    var count = 0
    /**
     * RxJava 1 handle for the interval, kept so onDestroy can stop the ticks.
     */
    var subscription: Subscription? = null
    /**
     * Marks that the current failure chain has already logged in; a successful response clears it,
     * so a later failure gets its own login.
     */
    private var reloginTried = false


    override fun getlayoutId(): Int {
        return R.layout.activity_scenic_spot
    }

    override fun initView(savedInstanceState: Bundle?) {
        this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)//隐藏状态栏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // The extra must be present and of this type, since the non-null cast throws otherwise.
        ipcEntity = intent.getSerializableExtra("deviceEntity") as CatalogMessage.IpcListDTO
        // Options and listeners go on the player before any URL can reach setVideoPath.
        initPlayView()
        queryLiveUrl()
        back_img.setOnClickListener { onBackPressed() }
        error_tv.setOnClickListener {
            error_tv.visibility = View.GONE
            queryLiveUrl()
        }
        periodCount()
    }

    private fun periodCount() {
        // observeOn delivers ticks on the main thread, so count changes there; the interval runs
        // until onDestroy unsubscribes.
        subscription = Observable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<Long>() {
                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                        logUtils("消费---错误",e?.message)
                }

                override fun onNext(t: Long?) {
                        count++
                    logUtils("消费---","")
                }

            })
    }

    private fun queryLiveUrl() {
        //设备推流，获取流地址后播放
        val req = VmsLiveReq(ipcEntity.ipcInfo.ipcId, 0, 464655, 5, 1)
        VmsRepository.getIns().DeviceGetStreamAddress(req)
            .subscribe(object : CloudObserver<VmsLiveEntity>(baseDisposable) {
                override fun onNext(t: VmsLiveEntity) {
                    reloginTried = false
                    // A null URL only shows a message, leaving the player and the loading and
                    // error views as they were.
                    if (t.address.url != null) {
                        // Restarting the count means the player's -3 branch waits more than
                        // another 100 seconds before querying again.
                        count = 0
                        liveUrl = t.address.url
                            logUtils("拉流地址---",liveUrl)
                        error_tv.visibility = View.GONE
                        // The loading views stay up until the info listener hides them.
                        loading_view.visibility = View.VISIBLE
                        loading_tips.visibility = View.VISIBLE
                        playView.setVideoPath(liveUrl)
                        playView.start()
                    } else {
                        showMsg("当前无实时监控")
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // A failure logs in and repeats the query once; a second failure shows
                    // error_tv, which retries on tap. A failed login ends the chain, because
                    // loginVms handles only onNext.
                    if (!reloginTried) {
                        reloginTried = true
                        loginVms()
                    } else {
                        reloginTried = false
                        error_tv.visibility = View.VISIBLE
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                }
            })
    }

    private fun loginVms() {
        VmsRepository.getIns().login()
            .subscribe(object : CloudObserver<LoginEntity_Vms>(baseDisposable) {
                override fun onNext(t: LoginEntity_Vms) {
                    queryLiveUrl()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the interval, so no tick touches count after the activity is gone.
        if (subscription != null) {
            subscription!!.unsubscribe()
            subscription = null
        }
        playView.stopPlayback()
    }

    private fun initPlayView() {
        val options = AVOptions()

        //设置拉流地址连接超时时间，单位：毫秒
        options.setInteger("timeout", 10 * 1000)

        // 软解
        options.setInteger("mediacodec", 0)

        // 直播流
        options.setInteger("live-streaming", 1)

        //重连次数
        options.setInteger("open-retry-times", 5)

        //日志级别
        options.setInteger("log-level", 2)
        playView.setAVOptions(options)

        playView.setDisplayAspectRatio(1)
        playView.setBackgroundResource(R.color.black)
        playView.setDisplayOrientation(0)
        // 注册在视频分辨率变化时被回调的接口
        playView.setOnVideoSizeChangedListener(object : PLOnVideoSizeChangedListener {
            override fun onVideoSizeChanged(width: Int, height: Int) {

            }
        })
        // 注册播放出错时被回调的接口
        playView.setOnErrorListener(object : PLOnErrorListener {
            // Every error first switches to the error state and pauses; the code then picks only
            // the return value and whether to query again.
            override fun onError(errorCode: Int, extraData: Any?): Boolean {
                logUtils("错误码----",errorCode.toString())
                playView.pause()
                error_tv.visibility = View.VISIBLE
                loading_view.visibility = View.GONE
                loading_tips.visibility = View.GONE
                hideLoading()
                when (errorCode) {
                    -4 -> {
                        hideLoading()
                        error_tv.visibility = View.VISIBLE
                        return true
                    }
                    -3 -> {
                        // For example, an error at count 101, more than 100 one-second ticks after
                        // the last URL, queries again; at count 40 the error view stays until
                        // tapped.
                        if (count>100){
                            queryLiveUrl() //重新拉取流
                        }
                        return false
                    }
                    -2008 -> {
                        logUtils("播放器销毁---", errorCode.toString())
                        return true
                    }
                }
                return true
            }
        })
        // 注册在播放器准备好了以后被回调的接口
        playView.setOnPreparedListener(object : PLOnPreparedListener {
            override fun onPrepared(preparedTime: Int) {

            }
        })
        //设置监听回调
        playView.setOnInfoListener(object : PLOnInfoListener {
            override fun onInfo(what: Int, extra: Int, extraData: Any?) {
                // Codes 3, 200 and 10004 hide the error view, and 3 and 10004 also hide the
                // loading views; other codes change nothing.
                when (what) {
                    3 -> {//视频开始渲染
                        loading_view.visibility = View.GONE
                        loading_tips.visibility = View.GONE
                        error_tv.visibility = View.GONE
                    }
                    200 -> {
                        error_tv.visibility = View.GONE
                    }
                    10004 -> {
                        error_tv.visibility = View.GONE
                        loading_view.visibility = View.GONE
                        loading_tips.visibility = View.GONE
                    }

                }
            }


        })


    }

    /**
     * Any configuration change delivered here reapplies the fullscreen flag and the full-size
     * texture layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        setFullScreen(true)
        super.onConfigurationChanged(newConfig)

    }

    /**
     * Only true acts; false leaves the window flag and the texture view's layout unchanged.
     */
    fun setFullScreen(isFullscreen: Boolean) {
        if (isFullscreen) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)//隐藏状态栏
            // MATCH_PARENT in both directions stretches the player's texture view to fill its
            // parent.
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            playView.textureView.layoutParams = layoutParams
        }
    }
}
