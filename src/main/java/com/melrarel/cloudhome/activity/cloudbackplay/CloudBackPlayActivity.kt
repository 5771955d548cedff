/*
 * Plays a camera's cloud-stored recordings, chosen by day and by time. On start it asks the cloud
 * for the days that have recordings, a play token and the service status, then loads today. A
 * day's segments feed both timelines and the list, and the chosen segment's start time is sent to
 * get a stream URL, which the video view plays. The view's playback callbacks then move the
 * timeline and the time shown in the list. The portrait and landscape layouts each have their own
 * date line and timeline, and only the one on screen reacts. When system auto-rotate is on, the
 * sensor switches the orientation; downloads are saved to the gallery, and screenshots go through
 * helper classes.
 */
package com.melrarel.cloudhome.activity.cloudbackplay

import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.view.OrientationEventListener
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aries.ui.util.RomUtil
import com.google.gson.Gson
import com.dordato.playback.CalendarUtils
import com.dordato.playback.CustomDateCalendar
import com.dordato.playback.DateAndTimeUtils
import com.dordato.playback.DateLine
import com.dordato.playback.EVideoType
import com.dordato.playback.ICloudVideoPlayListener
import com.dordato.playback.ITimeLineListener
import com.dordato.playback.IvyCloudVideoView
import com.dordato.playback.IvyVideo
import com.dordato.playback.TimeLineView
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.cloudbackplay.CloudBackAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.download.DownLoadListener
import com.melrarel.cloudhome.base.net.download.DownloadUtils
import com.melrarel.cloudhome.base.net.exception.DefaultErrorException
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.contentobserver.RotationObserver
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.entity.CloudDownBaseEntity
import com.melrarel.cloudhome.entity.CloudIvideoPlayEntity
import com.melrarel.cloudhome.entity.CloudPlayTokenBaseEntity
import com.melrarel.cloudhome.entity.CloudTimeEntity
import com.melrarel.cloudhome.entity.base.BaseDateList
import com.melrarel.cloudhome.entity.cloudbackplay.ActivateCloudEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.utils.DensitiyUtil
import com.melrarel.cloudhome.utils.SignUtils
import com.melrarel.cloudhome.utils.StatusBarUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Serves as both the screen and the video view's playback listener (registered in initControl), so
 * the video view drives the first four overrides below.
 */
class CloudBackPlayActivity : BaseActivity(), ICloudVideoPlayListener {

    /**
     * Null until the response of queryCloudToken arrives; it is read and written only through the
     * getter and setter below.
     */
    private var baseTokenEntity: CloudPlayTokenBaseEntity? = null

    /**
     * Read from the launching intent extra "ivyDevice" in initView. Every request sends its
     * macAddr as devId or macAddr, so it must be set before any query runs.
     */
    lateinit var ivyDevice: DeviceEntity//需传递的参数

    /**
     * Segment being played. It is set by a timeline scroll, a list tap or the day's query, and
     * read by the play button and the list-time counter.
     */
    var currIvyVideo: IvyVideo? = null//当前播放的视频信息
    /**
     * Day whose segments are shown. initView sets it to today and queryCanPlayTime replaces it; it
     * goes to convertToIvyVideo so that a timeline position maps to a segment of this day.
     */
    lateinit var currDate: CustomDateCalendar //当前播放日期

    /**
     * Target file of the latest download, kept so the finished file can be registered with the
     * media store.
     */
    var recordVfile: File? = null
    lateinit var mRotationObserver: RotationObserver//屏幕旋转监听
    lateinit var orientationEventListener: OrientationEventListener//屏幕监听
    /**
     * One adapter instance lasts the whole lifetime; each day replaces its list, not the adapter.
     */
    var cloudAdapter: CloudBackAdapter = CloudBackAdapter(R.layout.item_cloud_back_paly)
    /**
     * Holds which layout setFullScreen last applied. The date and timeline listeners check it so
     * that only the control on screen starts a query or a play.
     */
    private var isFullscreen = false//横竖屏状态
    /**
     * onCompletion sets it and playCloudRecordVideo clears it; it decides whether the play button
     * replays from a new URL or resumes.
     */
    var isPlayOver = false//是否播放完成

    /**
     * Cleared by each end path of downCloudVideo: finish, fail, a result in onNext, and error.
     */
    var isDownLoading = false//是否在下载中

    /**
     * Called when the stream begins. It hides the loading bar, centres the timeline on the segment
     * start, restarts the counter at 0, and swaps the play button for the pause control.
     */
    override fun onStartPlay() {
        findViewById<ProgressBar>(R.id.video_progress).visibility = View.GONE
        if (currIvyVideo != null) {
            findViewById<TimeLineView>(R.id.timeLine).minToMiddle(currIvyVideo!!.startTime)
        }
        // The counter must restart here, or refreshVideoListTime would add the previous segment's
        // count to the new start time.
        mProgressPerSegment = 0
        findViewById<ImageView>(R.id.play_img).visibility = View.GONE
        findViewById<View>(R.id.go_to_play).visibility = View.VISIBLE
    }

    /**
     * Marks the segment as finished, so the play button calls playCloudRecordVideo again rather
     * than resuming a stream that has ended.
     */
    override fun onCompletion() {
        logUtils("", "onCompletion:  ")
        isPlayOver = true

        findViewById<ImageView>(R.id.play_img).visibility = View.VISIBLE
    }

    override fun onError() {
        showMsg("播放失败")
    }

    //播放计时器
    private var mProgressPerSegment = 0
    /**
     * Each progress report moves the timeline and updates the time shown in the list.
     * mProgressPerSegment is the number of reports since onStartPlay, and refreshVideoListTime
     * adds it as seconds.
     */
    override fun onPlaying(position: Int, duration: Int) {
        findViewById<TimeLineView>(R.id.timeLine).updateTimeLine(position, duration)
        refreshVideoListTime(position, duration)
    }

    /**
     * 根据视频进度刷新视频列表的时间
     */
    private fun refreshVideoListTime(position: Int, duration: Int) {
        // startTime is in seconds: the sum is multiplied by 1000 to get milliseconds before it is
        // formatted as HH:mm:ss. currIvyVideo must not be null here.
        var currentTime = currIvyVideo!!.startTime
        var time: Long = 0
        // In the widest scale mode the start is rounded down to an even second: a start of 1005
        // with 3 reports gives 1004 + 3 = 1007 s, which is 1,007,000 ms.
        if (findViewById<TimeLineView>(R.id.timeLine).isMaxScaleMode) {
            currentTime -= currentTime % 2
            time = (currentTime + mProgressPerSegment) * 1000//化为毫秒
        } else if (findViewById<TimeLineView>(R.id.timeLine).scaleMode == 2) {
            currentTime -= currentTime % 10
            time = (currentTime + mProgressPerSegment) * 1000
        } else {
            // Other modes keep the exact start: 1005 + 3 = 1008 s.
            currentTime += mProgressPerSegment
            time = currentTime * 1000
        }
        val currTime = DateAndTimeUtils.getDateString("HH:mm:ss", time)
        if (cloudAdapter != null) {
            cloudAdapter.refreshCloudVideoTime(currTime)
        }
        // The counter stops once position passes duration, so the shown time stays at the end.
        if (position <= duration) {
            mProgressPerSegment++
        }
    }

    /**
     * 切换到后台停止播放
     */
    override fun onStop() {
        // Only a playing stream is paused, and the play button is shown. After coming back, a tap
        // resumes through resumeCloudVideo, because a pause does not set isPlayOver.
        super.onStop()
        if (findViewById<IvyCloudVideoView>(R.id.videoView).isVideoPlaying) {
            findViewById<IvyCloudVideoView>(R.id.videoView).pauseCloudVideo()
            findViewById<ImageView>(R.id.play_img).visibility = View.VISIBLE
        }
    }

    /**
     * 切换横竖屏
     */
    private fun changeScreen() {
        // Flips the layout first, then requests the orientation that matches the new state:
        // portrait when leaving full screen, landscape when entering it.
        setFullScreen(!isFullscreen)
        setRequestedOrientation(if (!isFullscreen) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
    }

    /**
     * 设置全屏显示/横屏
     */

    fun setFullScreen(isFullscreen: Boolean) {
        this.isFullscreen = isFullscreen
        // Full screen hides the title, the controls, the portrait date line and timeline and the
        // bottom area. It shows the landscape back, collapse, download and screenshot buttons; the
        // portrait branch does the reverse.
        if (isFullscreen) {
            findViewById<ImageView>(R.id.go_to_land).visibility = View.GONE
            findViewById<LinearLayout>(R.id.my_title_ll).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_control_button).visibility = View.GONE
            findViewById<View>(R.id.hui_view).visibility = View.GONE
            findViewById<DateLine>(R.id.dateLine).visibility = View.GONE
            findViewById<TimeLineView>(R.id.timeLine).visibility = View.GONE
            findViewById<FrameLayout>(R.id.bottom_fl).visibility = View.GONE

            findViewById<ImageView>(R.id.yun_full_screen_back_img).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.shouqi_img).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.land_xiazai).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.land_jietu).visibility = View.VISIBLE

            // Hides the status bar in full screen; the portrait branch clears the same flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)//设置全屏属性
            // In full screen the video area fills its parent. In portrait it is 220 dp tall, which
            // DensitiyUtil converts to pixels.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            findViewById<RelativeLayout>(R.id.video_rl).layoutParams = params
        } else {
            findViewById<ImageView>(R.id.go_to_land).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.my_title_ll).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_control_button).visibility = View.VISIBLE
            findViewById<View>(R.id.hui_view).visibility = View.VISIBLE
            findViewById<DateLine>(R.id.dateLine).visibility = View.VISIBLE
            findViewById<TimeLineView>(R.id.timeLine).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.bottom_fl).visibility = View.VISIBLE

            findViewById<ImageView>(R.id.yun_full_screen_back_img).visibility = View.GONE
            findViewById<CheckBox>(R.id.shouqi_img).visibility = View.GONE
            findViewById<ImageView>(R.id.land_xiazai).visibility = View.GONE
            findViewById<ImageView>(R.id.land_jietu).visibility = View.GONE

            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensitiyUtil.dip2px(
                    mContext, 220f
                )
            )
            findViewById<RelativeLayout>(R.id.video_rl).layoutParams = params

        }
        // If the box was checked, unchecking it runs its listener from initControl, which hides
        // land_time_control_ll, so the landscape time controls start closed after a switch.
        findViewById<CheckBox>(R.id.shouqi_img).isChecked = false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Portrait and landscape each apply the matching layout; any other orientation value
        // leaves the views as they are.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            setFullScreen(false)
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            setFullScreen(true)
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // currDate is set to today before any query, because the timeline callbacks and
        // queryCloudTimeData read this lateinit field.
        currDate = CalendarUtils.setChoseDayIsOutDate(
            SimpleDateFormat("yyyy-MM-dd").format(
                Date()
            )
        )
        ivyDevice = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        findViewById<TextView>(R.id.title_tv).text = "云回看"
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        val config = resources.configuration
        // Starting in landscape applies the full-screen layout at once. In portrait only the flag
        // is cleared and no views change.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isFullscreen = false
        } else {
            setFullScreen(true)
        }
        // Order matters: the adapter and the listeners exist before the requests whose results
        // fill them. The orientation listener is also built before the rotation observer and the
        // check below, since both use that lateinit field.
        initAdapter()
        initControl()
        // These requests run independently: the days with recordings (whose result then loads
        // today's segments), the play token and the service status.
        queryCloudVideoDate()
        queryCloudToken()
        activateCloudService(ivyDevice)
        initOrientationEventListener()
        initRotationObserver()
        //判断旋转开关是否开启
        if (getRotationStatus() == 0) {
            orientationEventListener.disable()
        } else {
            orientationEventListener.enable()
        }
    }

    /**
     * 初始化屏幕旋转监听
     */
    private fun initRotationObserver() {
        // Each change notice rereads the system auto-rotate setting and turns the sensor listener
        // on or off to match.
        mRotationObserver = object : RotationObserver(mContext, Handler()) {
            override fun selfChange(selfChange: Boolean) {
                if (getRotationStatus() == 0) {
                    orientationEventListener.disable()
                } else {
                    orientationEventListener.enable()
                }
            }
        }
        mRotationObserver.startObserver()
    }

    /**
     * 获取屏幕旋转状态
     */
    private fun getRotationStatus(): Int {
        // Reads the system auto-rotate setting; the callers treat 0 as off and any other value as
        // on.
        return Settings.System.getInt(
            contentResolver,
            Settings.System.ACCELEROMETER_ROTATION
        )
    }

    /**
     * 初始化oritention事件监听
     */
    private fun initOrientationEventListener() {
        orientationEventListener = object : OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL) {

            // Angles near upright or upside down ask for portrait, and the rest ask for landscape.
            // For example, 90 switches a portrait screen to landscape and 200 switches it back.
            override fun onOrientationChanged(rotation: Int) {
                if (rotation == ORIENTATION_UNKNOWN) {
                    return
                }
                // 设置竖屏
                if (rotation in 0..45 || rotation in 315..360 || rotation in 135..225) {
                    // Only a request fixed to the other orientation is changed, so repeated sensor
                    // events within the same range do nothing.
                    if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                    // 设置横屏
                } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
        }


        // Without a usable orientation sensor the listener stays off here, but initView may still
        // enable it afterwards based on the auto-rotate setting.
        if (orientationEventListener!!.canDetectOrientation()) {
            orientationEventListener.enable()
        } else {
            orientationEventListener.disable()
        }
    }

    /**
     * 激活设备
     */
    private fun activateCloudService(gg: DeviceEntity) {
        // The request names the user by the stored OPENID and ACCESSTOKEN and the device by its
        // MAC address.
        val headerMap = HashMap<String, String>()
        headerMap["clientId"] = "oemkey"
        headerMap["openId"] = Constant.OPENID
        headerMap["accessToken"] = Constant.ACCESSTOKEN
        headerMap["macAddr"] = gg.macAddr
        CloudRepository.getIns().activateCloudService(headerMap)
            .subscribe(object : CloudObserver<ActivateCloudEntity>(baseDisposable) {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoading("CloudBackPlayActivity")
                }

                override fun onNext(dataEntity: ActivateCloudEntity) {
                    hideLoading()
                    // Any status other than 3 opens the purchase prompt. A failed request only
                    // hides the loading view.
                    if (dataEntity.status != 3) {
                        buyServiceDialogshow()
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                }

            })
    }


    /**
     * 控制按钮的初始化
     */
    private fun initControl() {
        // In full screen the collapse box opens and closes the landscape date and time panel.
        findViewById<CheckBox>(R.id.shouqi_img)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    findViewById<LinearLayout>(R.id.land_time_control_ll).visibility =
                        View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.land_time_control_ll).visibility =
                        View.GONE
                }
            }
        // Both date lines hold the same data, but each acts only when its layout is on screen, so
        // one date change queries that day once.
        findViewById<DateLine>(R.id.dateLine).setOnDateChangeListener(object :
            DateLine.OnDateChangeListener {
            override fun onDateChange(dateCalendar: CustomDateCalendar) {
                if (!isFullscreen) {
                    queryCanPlayTime(dateCalendar)
                }
            }
        })
        findViewById<DateLine>(R.id.land_dateLine)
            .setOnDateChangeListener(object : DateLine.OnDateChangeListener {
                override fun onDateChange(dateCalendar: CustomDateCalendar) {
                    if (isFullscreen) {
                        queryCanPlayTime(dateCalendar)
                    }
                }
            })
        findViewById<TimeLineView>(R.id.timeLine).setTimeLineListener(object :
            ITimeLineListener {
            // Every event type gets the same colour, blue_4D, so the branches differ only in their
            // case.
            override fun onSetCloudVideoColor(eVideoType: EVideoType) {
                when (eVideoType) {
                    EVideoType.LIVE -> findViewById<TimeLineView>(R.id.timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    EVideoType.MOTION -> findViewById<TimeLineView>(R.id.timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    EVideoType.SOUND -> findViewById<TimeLineView>(R.id.timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    EVideoType.TEMPERATURE -> findViewById<TimeLineView>(R.id.timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    EVideoType.HUMIDITY -> findViewById<TimeLineView>(R.id.timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    EVideoType.IO -> findViewById<TimeLineView>(R.id.timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    EVideoType.HUMAN -> findViewById<TimeLineView>(R.id.timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    EVideoType.FACE -> findViewById<TimeLineView>(R.id.timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    EVideoType.DoorBellLeave -> findViewById<TimeLineView>(R.id.timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    else -> findViewById<TimeLineView>(R.id.timeLine).setCloudVideoColor(R.color.blue_4D)
                }
            }

            override fun onTimeScrollStart() {
                logUtils("", "onTimeScrollStart")
            }

            override fun onTimeScrollMove(time: Long) {
                logUtils("", "onTimeScrollMove:  $time")
            }

            override fun onTimeScrollEnd(time: Long) {
                logUtils("", "onTimeScrollEnd:  $time")
                // In portrait the time where scrolling stopped picks the segment through this
                // timeline. The landscape timeline gets the same time but its result is not kept;
                // then the segment plays, and a null result makes playCloudRecordVideo return.
                if (!isFullscreen) {
                    currIvyVideo = findViewById<TimeLineView>(R.id.timeLine).convertToIvyVideo(time, currDate)
                    findViewById<TimeLineView>(R.id.land_timeLine).convertToIvyVideo(time, currDate)
                    playCloudRecordVideo(currIvyVideo)
                }
            }
        })
        findViewById<TimeLineView>(R.id.land_timeLine).setTimeLineListener(object :
            ITimeLineListener {
            override fun onSetCloudVideoColor(type: EVideoType) {
                when (type) {
                    EVideoType.LIVE -> findViewById<TimeLineView>(R.id.land_timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    EVideoType.MOTION -> findViewById<TimeLineView>(R.id.land_timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    EVideoType.SOUND -> findViewById<TimeLineView>(R.id.land_timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    EVideoType.TEMPERATURE -> findViewById<TimeLineView>(R.id.land_timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    EVideoType.HUMIDITY -> findViewById<TimeLineView>(R.id.land_timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    EVideoType.IO -> findViewById<TimeLineView>(R.id.land_timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    EVideoType.HUMAN -> findViewById<TimeLineView>(R.id.land_timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    EVideoType.FACE -> findViewById<TimeLineView>(R.id.land_timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    EVideoType.DoorBellLeave -> findViewById<TimeLineView>(R.id.land_timeLine).setCloudVideoColor(
                        R.color.blue_4D
                    )
                    else -> findViewById<TimeLineView>(R.id.land_timeLine).setCloudVideoColor(R.color.blue_4D)
                }
            }

            override fun onTimeScrollStart() {
                logUtils("", "onTimeScrollStart")
            }

            override fun onTimeScrollMove(time: Long) {
                logUtils("", "onTimeScrollMove:  $time")
            }

            override fun onTimeScrollEnd(time: Long) {
                logUtils("", "onTimeScrollEnd:  $time")
                // Landscape counterpart of the portrait handler: it acts only in full screen and
                // passes the same time to the portrait timeline.
                if (isFullscreen) {
                    currIvyVideo =
                        findViewById<TimeLineView>(R.id.land_timeLine).convertToIvyVideo(time, currDate)
                    findViewById<TimeLineView>(R.id.timeLine).convertToIvyVideo(time, currDate)
                    playCloudRecordVideo(currIvyVideo)
                }
            }

        })
        // Registers this activity so the video view calls the four playback callbacks above.
        findViewById<IvyCloudVideoView>(R.id.videoView).setCloudVideoPlayListener(this)
        findViewById<View>(R.id.go_to_play).setOnClickListener {
            // The pause control acts only on a playing stream; tapping it at other times changes
            // nothing.
            if (findViewById<IvyCloudVideoView>(R.id.videoView).isVideoPlaying) {
                findViewById<IvyCloudVideoView>(R.id.videoView).pauseCloudVideo()
                findViewById<ImageView>(R.id.play_img).visibility = View.VISIBLE
                findViewById<View>(R.id.go_to_play).visibility = View.GONE
            }
        }
        findViewById<ImageView>(R.id.play_img).setOnClickListener {
            // When the segment has finished and one is known, playback starts over by fetching a
            // new URL; otherwise the paused stream resumes. Both cases swap back to the pause
            // control.
            if (currIvyVideo != null && isPlayOver) {
                playCloudRecordVideo(currIvyVideo)
            } else {
                findViewById<IvyCloudVideoView>(R.id.videoView).resumeCloudVideo()
            }
            findViewById<View>(R.id.go_to_play).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.play_img).visibility = View.GONE
        }
        // The landscape and portrait screenshot buttons share one listener type, while the two
        // download buttons use different listener classes.
        findViewById<ImageView>(R.id.land_jietu).setOnClickListener(
            ScreenshotClickListener(
                this
            )
        )
        findViewById<RelativeLayout>(R.id.iv_capture).setOnClickListener(
            ScreenshotClickListener(
                this
            )
        )
        //横屏下载
        findViewById<ImageView>(R.id.land_xiazai).setOnClickListener(
            DownloadClickListenerAlt(
                this
            )
        )
        //竖屏下载
        findViewById<RelativeLayout>(R.id.iv_down).setOnClickListener(
            DownloadClickListener(
                this
            )
        )
        // Both buttons call changeScreen, which flips the current state; the enter button hides
        // itself and the back button shows it again.
        findViewById<ImageView>(R.id.go_to_land).setOnClickListener {
            findViewById<ImageView>(R.id.go_to_land).visibility =
                View.GONE
            changeScreen()
        }
        findViewById<ImageView>(R.id.yun_full_screen_back_img).setOnClickListener {
            findViewById<ImageView>(R.id.go_to_land).visibility =
                View.VISIBLE
            changeScreen()
        }
    }

    /**
     * 截图并保存在相册中
     */
    fun saveImage(bitmap: Bitmap, filePath: String, fileName: String, msg: String?) {
        // Wraps the bitmap in an Observable and runs BitmapSaver with the target path and name on
        // an IO thread. It then hands the result, with the message, to SaveImageObserver on the
        // main thread, using the activity's disposable container.
        Observable.create(BitmapOnSubscribe(bitmap)).map(
            BitmapSaver(
                filePath, fileName
            )
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                SaveImageObserver(
                    this, msg, filePath, fileName, baseDisposable
                )
            )
    }

    /**
     * 视频下载
     */
    fun downCloudVideo(t: CloudDownBaseEntity?) {
        var localFile = ""
        // A file name built from the current time in milliseconds keeps repeated downloads from
        // overwriting each other. VIVO devices keep it in the album's folder of this device.
        if (RomUtil.isVIVO()) {
            localFile =
                Constant.VIDEO_PARENT_PATH + "/" + Constant.OPENID + "/" + ivyDevice.macAddr + "/" + System.currentTimeMillis() + ".mp4"
        } else {
            localFile =
                Constant.VIDEO_PARENT_DOWN_PATH + System.currentTimeMillis() + ".mp4"
        }
        // The parent folders are created before the download starts, so the writer has a directory
        // to write into.
        recordVfile = File(localFile)
        if (!recordVfile!!.parentFile.exists()) {
            recordVfile!!.parentFile.mkdirs()
        }
        // The progress text starts at 0% and shows each reported percent; on failure it is hidden
        // and reset, and on a result it is hidden in onNext below.
        val downloadListener = object : DownLoadListener {
            override fun onStartDownload() {
                findViewById<TextView>(R.id.progress_tv).text = "0%"
                findViewById<TextView>(R.id.progress_tv).visibility =
                    View.VISIBLE

            }

            override fun onProgress(progress: Int) {
                logUtils("下载进度------", "$progress")
                findViewById<TextView>(R.id.progress_tv).text = "$progress%"
            }

            override fun onFinishDownload() {
                logUtils("下载进度------", "完成")
                isDownLoading = false
            }

            override fun onFail(errorInfo: String) {
                isDownLoading = false
                findViewById<TextView>(R.id.progress_tv).visibility =
                    View.GONE
                findViewById<TextView>(R.id.progress_tv).text = "0%"
            }
        }
        val downloadUtils = DownloadUtils("https://www.baidu.com/", downloadListener)
        // The entity must not be null; its secureUrl is fetched into localFile.
        downloadUtils.download(
            t!!.secureUrl, localFile,
            object : CloudObserver<Boolean>(baseDisposable) {
                override fun onNext(t: Boolean) {
                    isDownLoading = false
                    findViewById<TextView>(R.id.progress_tv).visibility =
                        View.GONE
                    // A true result registers the finished file with the media store and sends a
                    // scan request for the returned URI. A false result only shows a failure
                    // message.
                    if (t) {
                        showMsg("已下载至相册")
                        if (recordVfile != null) {
                            logUtils("录像地址--", recordVfile!!.absolutePath.toString())
                            val contentValues =
                                getVideoContentValues(recordVfile!!, System.currentTimeMillis())
                            var uri = contentResolver.insert(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                contentValues
                            )
                            sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    uri
                                )
                            )

                        }
                    } else {
                        showMsg("下载失败")
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    isDownLoading = false
                }
            })
    }

    /**
     * Called after the download, so SIZE is the final length of the file. One time value fills the
     * taken, modified and added dates, and DATA holds the absolute path.
     */
    fun getVideoContentValues(paramFile: File, paramLong: Long): ContentValues {
        val localContentValues = ContentValues()
        localContentValues.put(MediaStore.Video.Media.TITLE, paramFile.name)
        localContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, paramFile.name)
        localContentValues.put(MediaStore.Audio.Media.MIME_TYPE, "video/mp4")
        localContentValues.put(MediaStore.Video.Media.DATE_TAKEN, paramLong)
        localContentValues.put(MediaStore.Images.Media.DATE_MODIFIED, paramLong)
        localContentValues.put(MediaStore.Images.Media.DATE_ADDED, paramLong)
        localContentValues.put(MediaStore.Images.Media.DATA, paramFile.absolutePath)
        localContentValues.put(MediaStore.Images.Media.SIZE, paramFile.length())
        return localContentValues
    }

    /**
     * 查询回放时间段
     */
    private fun queryCanPlayTime(dateCalendar: CustomDateCalendar) {
        // Changing the day stops playback and clears both timelines and the list before the new
        // query, so no segment of the old day stays on screen while the request runs.
        currDate = dateCalendar
        findViewById<IvyCloudVideoView>(R.id.videoView).stopPlayback()
        findViewById<TimeLineView>(R.id.timeLine).setCloudVideoMap(null)
        findViewById<TimeLineView>(R.id.land_timeLine).setCloudVideoMap(null)
        if (cloudAdapter != null) {
            cloudAdapter.setList(ArrayList<IvyVideo>())
            cloudAdapter.notifyDataSetChanged()
        }
        // month here counts from 1, hence the minus one: 12 March is passed with month 2.
        val timeStamp =
            DateAndTimeUtils.dateToUTC(
                currDate.year,
                currDate.month - 1,
                currDate.day
            )
        // The end is the start plus 86,400 seconds, one full day, and is passed first, as
        // recordEt.
        queryCloudTimeData((timeStamp + 24 * 60 * 60).toString(), timeStamp.toString())
    }

    /**
     * Releases the stream, the settings observer and the sensor listener. These lateinit fields
     * are set in initView, which must have run before this.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (findViewById<IvyCloudVideoView>(R.id.videoView) != null) {
            findViewById<IvyCloudVideoView>(R.id.videoView).stopPlayback()
        }
        mRotationObserver.stopObserver()
        orientationEventListener.disable()
    }

    /**
     * 获取token
     */
    private fun queryCloudToken() {
        // The token request carries the stored user id and access token and a fixed oemCode. The
        // result is kept through setBaseTokenEntity.
        val params = HashMap<String, String>()
        params["clientId"] = "oemkey"
        params["openId"] = Constant.OPENID
        params["accessToken"] = Constant.ACCESSTOKEN
        params["oemCode"] = 9000.toString()
        CloudRepository.getIns().queryCloudToken(params)
            .subscribe(object : CloudObserver<CloudPlayTokenBaseEntity>(baseDisposable) {
                override fun onNext(t: CloudPlayTokenBaseEntity?) {
                    setBaseTokenEntity(t)
                }
            })
    }

    /**
     * Returns null until the response of queryCloudToken arrives.
     */
    fun getBaseTokenEntity(): CloudPlayTokenBaseEntity? {
        return baseTokenEntity
    }

    fun setBaseTokenEntity(baseTokenEntity: CloudPlayTokenBaseEntity?) {
        this.baseTokenEntity = baseTokenEntity
    }

    /**
     * 查询播放地址
     */
    private fun queryCloudUrlData(recordSt: String) {
        // The timestamp is the current time in milliseconds plus one second. The session token is
        // the MD5 of the server subtoken followed by that same string, so both go in one request.
        // BASE_SERVER must not be null.
        val timestamp = (System.currentTimeMillis() + 1 * 1000).toString()
        val params = HashMap<String, String>()
        params["devId"] = ivyDevice.macAddr
        params["sessionToken"] =
            SignUtils.getMD5String(MyApplication.BASE_SERVER!!.subtoken + timestamp)
        params["recordSt"] = recordSt
        params["timestamp"] = timestamp
        CloudRepository.getIns().queryCloudUrlData(params)
            .subscribe(object : CloudObserver<CloudIvideoPlayEntity>(baseDisposable) {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoading("CloudBackPlayActivity")
                }

                override fun onNext(t: CloudIvideoPlayEntity?) {
                    hideLoading()
                    // An error code that is neither empty nor "200" shows a retry message.
                    // Otherwise the loading bar appears and the stream starts, and onStartPlay
                    // later hides the bar.
                    if (!t!!.errorCode.isNullOrEmpty() && !t.errorCode.equals("200")) {
                        showMsg("查询失败，请重试")
                    } else {
                        //去播放云录像
                        findViewById<ProgressBar>(R.id.video_progress).visibility =
                            View.VISIBLE
                        if (!TextUtils.isEmpty(t.secureUrl)) {
                            findViewById<IvyCloudVideoView>(R.id.videoView).startCloudVideo(t.secureUrl)
                        }
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    hideLoading()
                }
            })
    }

    /**
     * 查询时间
     */
    private fun queryCloudTimeData(
        recordEt: String,
        recordSt: String
    ) {
        // Signed the same way as queryCloudUrlData: the MD5 of the subtoken plus a timestamp one
        // second ahead.
        val timestamp = (System.currentTimeMillis() + 1 * 1000).toString()
        val params = HashMap<String, String>()
        params["devId"] = ivyDevice.macAddr
        params["sessionToken"] =
            SignUtils.getMD5String(MyApplication.BASE_SERVER!!.subtoken + timestamp)
        params["recordEt"] = recordEt
        params["recordSt"] = recordSt
        params["timestamp"] = timestamp
        CloudRepository.getIns().queryCloudTimeData(params)
            .subscribe(object : CloudObserver<CloudTimeEntity>(baseDisposable) {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoading("CloudBackPlayActivity")
                }

                override fun onNext(t: CloudTimeEntity?) {
                    hideLoading()
                    // Start of the selected day, the same value sent as recordSt; the timeline
                    // parser uses it to place the day's segments.
                    val currCloudVideoTime =
                        DateAndTimeUtils.dateToUTC(
                            currDate.year,
                            currDate.month - 1,
                            currDate.day
                        )
                    // The response is turned back into JSON because the timeline parser takes a
                    // JSON string.
                    val data = Gson().toJson(t)
                    var list: MutableList<IvyVideo>
                    // An empty error code means success. Both timelines get the parsed segments,
                    // and the segment at the timeline's current position becomes currIvyVideo.
                    if (t!!.errorCode.isNullOrEmpty()) {
                        list =
                            findViewById<TimeLineView>(R.id.timeLine).analyseCloudTimeLineData(
                                data,
                                currCloudVideoTime
                            )
                        val map = findViewById<TimeLineView>(R.id.timeLine).analyseRecodeList(list)
                        findViewById<TimeLineView>(R.id.timeLine).setTimeLineData(map, list)
                        findViewById<TimeLineView>(R.id.land_timeLine).setTimeLineData(map, list)
                        currIvyVideo = findViewById<TimeLineView>(R.id.timeLine).convertToIvyVideo(
                            findViewById<TimeLineView>(R.id.timeLine).value, currDate
                        )
                        findViewById<TimeLineView>(R.id.land_timeLine).convertToIvyVideo(
                            findViewById<TimeLineView>(R.id.timeLine).value, currDate
                        )
                        // The list is shown in reverse parse order. If no segment lies at the
                        // timeline position, the first item of the reversed list plays instead.
                        list.reverse()
                        content()
                        cloudAdapter.setList(list)
                        if (currIvyVideo == null && !list.isNullOrEmpty()) {
                            currIvyVideo = list.get(0)
                        }
                        playCloudRecordVideo(currIvyVideo)
                    } else {
                        // Only error code "50102" changes the screen: it shows the empty state on
                        // a white background and hides the loading bar. Other codes leave the
                        // screen unchanged.
                        when (t.errorCode) {
                            "50102" -> {
                                findViewById<LinearLayout>(R.id.empty_container).setBackgroundResource(
                                    R.color.white
                                )
                                empty()
                                findViewById<ProgressBar>(R.id.video_progress).visibility =
                                    View.GONE
                            }
                        }
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    hideLoading()
                }
            })
    }

    /**
     * 播放视频
     */
    private fun playCloudRecordVideo(ivyVideo: IvyVideo?) {
        // Every play path runs through here. It clears the finished flag, selects and scrolls to
        // the segment's row, then asks for its URL by start time; playback begins when that reply
        // arrives.
        if (ivyVideo == null) return
        isPlayOver = false
        cloudAdapter.setChoseViewPosition(cloudAdapter.indexOf(ivyVideo))
        findViewById<RecyclerView>(R.id.recycle_View).smoothScrollToPosition(
            cloudAdapter.indexOf(ivyVideo)
        )
        queryCloudUrlData(ivyVideo.startTime.toString())
    }

    /**
     * 查询时间段
     */
    private fun queryCloudVideoDate() {
        // Signed the same way as the other cloud queries, with no date range.
        val timestamp = (System.currentTimeMillis() + 1 * 1000).toString()
        val params = HashMap<String, String>()
        params["devId"] = ivyDevice.macAddr
        params["sessionToken"] =
            SignUtils.getMD5String(MyApplication.BASE_SERVER!!.subtoken + timestamp)
        params["timestamp"] = timestamp
        CloudRepository.getIns().queryDateVideoData(params)
            .subscribe(object :
                CloudObserver<BaseDateList<ArrayList<String>>>(baseDisposable) {

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoading("CloudBackPlayActivity")
                }

                override fun onNext(dataEntity: BaseDateList<ArrayList<String>>) {
                    hideLoading()
                    // An empty date list leaves both date lines and the day's segments unloaded.
                    // Otherwise both date lines get the parsed dates and today's segments are
                    // loaded.
                    if (!dataEntity.dateList.isNullOrEmpty()) {
                        val dataList = findViewById<DateLine>(R.id.dateLine).analyseCloudDateData(
                            Gson().toJson(dataEntity)
                        )
                        findViewById<DateLine>(R.id.dateLine).setDataList(dataList)
                        findViewById<DateLine>(R.id.land_dateLine).setDataList(dataList)
                        DateAndTimeUtils.getCurrentDate()
                        val dateCalendar = CustomDateCalendar()
                        val canlendar = Calendar.getInstance()
                        dateCalendar.year = canlendar.get(Calendar.YEAR)
                        // Calendar.MONTH counts from 0, so one is added here and taken off again
                        // in queryCanPlayTime: March is 2, stored as 3 and passed on as 2.
                        dateCalendar.month = canlendar.get(Calendar.MONTH) + 1
                        dateCalendar.day = canlendar.get(Calendar.DAY_OF_MONTH)
                        queryCanPlayTime(dateCalendar)
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    hideLoading()
                    when (e) {
                        is DefaultErrorException -> {
                            when (e.errorCode) {
                                "50106" -> {
                                }
                            }
                        }
                    }
                }
            })
    }


    /**
     * 购买回看套餐的提示
     */
    private fun buyServiceDialogshow() {
        // The confirm button's action lives in BuyServiceDialogClick; the title is turned on after
        // the dialog is shown.
        val tipsDialog = TipsDialog(mContext)
        tipsDialog.setContent("您尚未购买云服务\n 请前往云商城购买")
        tipsDialog.setConfirmContent("立即抢购")
        tipsDialog.setDialogClick(BuyServiceDialogClick())
        tipsDialog.show()
        tipsDialog.showTitle(true)
    }

    override fun beforeInitView() {
        super.beforeInitView()
        // Colours the status bar white before the views are built.
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_cloud_back_play
    }

    /**
     * Tapping a row's item_ll selects the row and scrolls to it, then stops the current stream.
     * The timeline is then sized to the segment's start and end and moved to its start, and the
     * segment plays.
     */
    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recycle_View).layoutManager =
            LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_View).adapter = cloudAdapter
        cloudAdapter.addChildClickViewIds(R.id.item_ll)
        cloudAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.item_ll) {
                cloudAdapter.setChoseViewPosition(position)
                findViewById<RecyclerView>(R.id.recycle_View).smoothScrollToPosition(
                    position
                )
                currIvyVideo = cloudAdapter.getItem(position)
                if (currIvyVideo != null) {
                    findViewById<IvyCloudVideoView>(R.id.videoView).stopPlayback()
                    findViewById<TimeLineView>(R.id.timeLine).calculateDuration(
                        currIvyVideo!!.startTime,
                        currIvyVideo!!.endTime
                    )
                    findViewById<TimeLineView>(R.id.timeLine).updatePosition(
                        currIvyVideo!!.startTime
                    )
                    playCloudRecordVideo(currIvyVideo)
                }
            }
        }
    }
}
