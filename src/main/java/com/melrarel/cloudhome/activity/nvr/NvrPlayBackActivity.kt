/*
 * Lists the recorded video of one NVR channel for one day and plays a chosen record on a playback
 * surface. initView reads the device and channel from the intent, sets today's query range, and
 * takes the NVR from the application cache. If the channel list is already known, it builds the
 * channel popup and the list adapter and queries at once; otherwise update() does the same when
 * the NVR reports its channels. The query callback orders the records, fills the list and plays
 * the first one. The play box, the seek bar and the player callbacks coordinate through isPlaying,
 * isPlayPuase and stopSeekPostion, while the sensor, the auto-rotate setting and the full-screen
 * buttons switch the layout.
 */
package com.melrarel.cloudhome.activity.nvr

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.haibin.calendarview.CalendarView
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.model.NVRIPCInfo
import com.dordato.ipclibrary.model.PlaybackRecordInfo
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType0
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType1
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.dordato.ipclibrary.video.INVRPBVideoListener
import com.dordato.ipclibrary.video.PBVideoSurfaceViewNVR
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.backplay.NvrBackPlayAdapter
import com.melrarel.cloudhome.adapter.nvr.ChannelPopAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.contentobserver.RotationObserver
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.utils.DensitiyUtil
import com.melrarel.cloudhome.utils.StatusBarUtil

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Observable
import java.util.Observer

/**
 * Implements Observer so the cached IvyNVR can push messages to update(); it is registered in
 * initNvr and removed in onDestroy.
 */
class NvrPlayBackActivity : BaseActivity(), Observer {
    /**
     * Read from the "ivyDevice" extra in initView; its uid is the key for the NVR in the
     * application cache.
     */
    lateinit var deviceEntity: DeviceEntity
    /**
     * Stays null when the cache has no entry for the device uid; getPBList and loginAndPlay then
     * do nothing.
     */
    var ivyNVR: IvyNVR? = null
    /**
     * Channel descriptions of the NVR, taken in initNvr or, if still empty there, in update().
     */
    private var mNvripcInfos: List<NVRIPCInfo>? = null
    /**
     * -1 means no channel; otherwise set from the intent, from the first channel description, or
     * from the channel popup.
     */
    var currentChannel: Int? = null
    /**
     * The record last chosen; the play box, onRestart and a successful re-login open it again.
     */
    var currentPlayData: PlaybackRecordInfo? = null
    /**
     * Query bounds in epoch seconds: startTime is the chosen day at 00:00:01 local time and
     * endTime is 23:59:59 of the same day.
     */
    private var startTime: Long? = null
    private var endTime: Long? = null
    /**
     * Start of the selected calendar day in milliseconds, written when a day is clicked.
     */
    var currentTime: Long? = null
    /**
     * sf and sf1 format the chosen day for parsing and for the date label; sfQuery builds and logs
     * the query bounds.
     */
    private var sf = SimpleDateFormat("yyyy-MM-dd")
    private var sf1 = SimpleDateFormat("MM-dd")
    var sfQuery = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Set true by openPBVideoSucc, onPlayStart and resumePBVideoSucc. It is set false after pause
     * or close succeeds, and while a pause is pending onPlaying keeps it false.
     */
    var isPlaying: Boolean = false
    /**
     * True from the pause request until playPBVideo or a resume through the play box clears it.
     */
    var isPlayPuase: Boolean = false
    var mAdapter: NvrBackPlayAdapter? = null
    lateinit var pop: PopupWindow
    /**
     * Record type passed first to getPBList: the type popup sets 0 for plan, 1 for alarm and 2 for
     * all. The default 2 matches the initial label.
     */
    private var videType: Int = 2

    lateinit var orientationEventListener: OrientationEventListener

    /**
     * Tracked only through setFullScreen; changeScreen flips it.
     */
    private var isFullscreen = false
    var downFile: File? = null
    lateinit var mRotationObserver: RotationObserver
    /**
     * -1 means no pending seek. Otherwise it holds a bar position to jump to once the reopened
     * record reaches onPlayStart.
     */
    var stopSeekPostion: Int = -1

    var isSuccess: Boolean = false

    override fun errorChickData() {
        super.errorChickData()
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_nvr_play_back
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    /**
     * Order matters: the intent must be read before initNvr uses deviceEntity. The orientation
     * listener must exist before the rotation observer and the check below touch it.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = "录像回放"
        deviceEntity = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        currentChannel = intent.getIntExtra("currentChannel", -1)
        // For a day D, endTime is D 23:59:59 and startTime is D 00:00:01, both divided to seconds.
        // Without a clock change they are 86398 seconds apart.
        endTime = sfQuery.parse(sf.format(Date()) + " 23:59:59").time / 1000
        startTime = sfQuery.parse(sf.format(Date()) + " 00:00:01").time / 1000
        findViewById<CheckBox>(R.id.date_tv).text = sf1.format(Date())
        findViewById<CheckBox>(R.id.type_tv).text = "所有类型"
        initNvr()
        initHandler()
        hideDalendar()
        initClick()
        initTypePop()
        initOrientationEventListener()
        initRotationObserver()
        // The auto-rotate setting has the last word: 0 (off) disables the sensor listener even
        // when initOrientationEventListener enabled it.
        if (getRotationStatus() == 0) {
            orientationEventListener.disable()
        } else {
            orientationEventListener.enable()
        }
    }

    private lateinit var handler: Handler

    /**
     * The no-argument Handler uses the looper of the calling thread, here the UI thread. Its only
     * use is the delayed hide in hideMessage.
     */
    private fun initHandler() {
        handler = object : Handler() {}
    }


    /**
     * Closes the calendar panel; the record list stays visible in both this and showDalendar.
     */
    private fun hideDalendar() {
        findViewById<LinearLayout>(R.id.calendar_ll).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycle_View).visibility = View.VISIBLE
    }

    private fun showDalendar() {
        findViewById<LinearLayout>(R.id.calendar_ll).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.recycle_View).visibility = View.VISIBLE
    }

    /**
     * Date, type and channel choices only change fields. Only the search button, or the first load
     * in initNvr or update(), runs a new query with them.
     */
    private fun initClick() {
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        initCalendar()
        // Checking the date box opens the calendar; a picked day or the go-to-today button
        // unchecks it, which closes the panel again.
        findViewById<CheckBox>(R.id.date_tv).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                showDalendar()
            } else {
                hideDalendar()
            }
        }
        // Clearing the no-more-data state lets load-more work again after the previous result
        // ended it, then runs a full query with the loading view.
        findViewById<ImageView>(R.id.search).setOnClickListener {
            findViewById<SmartRefreshLayout>(R.id.smart_layout).resetNoMoreData()
            getPBList(true, true)
        }
        // Checking one filter unchecks the other two, so at most one panel or popup is open.
        // Dismissing the popup unchecks this box through its dismiss listener, and the isShowing
        // checks stop a second show or dismiss during that loop.
        findViewById<CheckBox>(R.id.type_tv).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<CheckBox>(R.id.date_tv).isChecked = false
            findViewById<CheckBox>(R.id.channel_tv).isChecked = false
            if (isChecked) {
                findViewById<LinearLayout>(R.id.calendar_ll).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycle_View).visibility = View.VISIBLE
                if (!pop.isShowing) {
                    pop.showAsDropDown(findViewById<CheckBox>(R.id.type_tv))
                }
            } else {
                if (pop.isShowing) {
                    pop.dismiss()
                }
            }
        }
        // channelPop is null until initChannelPop has run, which needs a non-empty channel list.
        // Before that, checking this box only closes the other panels.
        findViewById<CheckBox>(R.id.channel_tv).setOnCheckedChangeListener { _, isChecked ->
            findViewById<CheckBox>(R.id.date_tv).isChecked = false
            findViewById<CheckBox>(R.id.type_tv).isChecked = false
            if (isChecked) {
                findViewById<LinearLayout>(R.id.calendar_ll).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycle_View).visibility = View.VISIBLE
                if (channelPop != null) {
                    if (!channelPop!!.isShowing) {
                        channelPop?.showAsDropDown(findViewById<CheckBox>(R.id.channel_tv))
                    }
                }
            } else {
                if (channelPop != null) {
                    if (channelPop!!.isShowing) {
                        channelPop!!.dismiss()
                    }
                }
            }
        }
        // Showing the bar starts a five-second auto-hide; taps while not playing change nothing.
        findViewById<PBVideoSurfaceViewNVR>(R.id.pb_Video).setOnClickListener {
            //播放中每次点击画面都切换控制栏的显示
            if (isPlaying) {
                if (findViewById<LinearLayout>(R.id.control_ll).visibility == View.GONE) {
                    findViewById<LinearLayout>(R.id.control_ll).visibility = View.VISIBLE
                    hideMessage()
                } else {
                    findViewById<LinearLayout>(R.id.control_ll).visibility = View.GONE
                }
            }
        }
        // Four cases. While playing, ask for a pause. At bar 0, open the current record from its
        // start. With the bar moved and paused, resume. With the bar moved but not paused (after a
        // close), reopen and seek. Example: bar at 37 after a close sets stopSeekPostion to 37;
        // onPlayStart then seeks to 37 and resets it to -1.
        findViewById<CheckBox>(R.id.play_checkBox).setOnClickListener {
            if (isPlaying) {
                isPlayPuase = true
                findViewById<PBVideoSurfaceViewNVR>(R.id.pb_Video).pausePBVideo()
            } else {
                // The float progress is truncated, so a thumb at 0.6 still counts as the start.
                if (findViewById<RangeSeekBar>(R.id.line_progress).leftSeekBar.progress.toInt() == 0) {
                    if (currentPlayData != null) {
                        playPBVideo(currentPlayData)
                    }
                } else {
                    if (isPlayPuase) {
                        findViewById<PBVideoSurfaceViewNVR>(R.id.pb_Video).resumePBVideo()
                        isPlayPuase = false
                    } else {
                        if (currentPlayData != null) {
                            stopSeekPostion =
                                findViewById<RangeSeekBar>(R.id.line_progress).leftSeekBar.progress.toInt()
                            playPBVideo(currentPlayData)
                        }
                    }
                }
            }
        }
        findViewById<RangeSeekBar>(R.id.line_progress).setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            }

            // On release, the left thumb position is sent as a seek on currentChannel, both while
            // playing and while a record is chosen but stopped. Nothing is sent when no record is
            // chosen.
            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                if (isPlaying) {
                    if (findViewById<PBVideoSurfaceViewNVR>(R.id.pb_Video) != null) {
                        findViewById<PBVideoSurfaceViewNVR>(R.id.pb_Video).seekPBVideo(
                            findViewById<RangeSeekBar>(
                                R.id.line_progress
                            ).leftSeekBar.progress.toInt(), currentChannel!!
                        )
                    }
                } else {
                    if (currentPlayData != null) {
                        if (findViewById<PBVideoSurfaceViewNVR>(R.id.pb_Video) != null) {
                            findViewById<PBVideoSurfaceViewNVR>(R.id.pb_Video).seekPBVideo(
                                findViewById<RangeSeekBar>(
                                    R.id.line_progress
                                ).leftSeekBar.progress.toInt(), currentChannel!!
                            )
                        }
                    }
                }
            }
        })
        // The landscape button hides itself and toggles the layout; the full-screen back arrow
        // shows it again before toggling back.
        findViewById<ImageView>(R.id.go_to_land).setOnClickListener {
            it.visibility = View.GONE
            changeScreen()
        }
        findViewById<ImageView>(R.id.pb_full_screen_back_img).setOnClickListener {
            findViewById<ImageView>(R.id.go_to_land).visibility = View.VISIBLE
            changeScreen()
        }
    }

    /**
     * Clearing all pending callbacks first means each new tap restarts the full 5000 ms window
     * instead of stacking hides.
     */
    private fun hideMessage() {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            // Only while playing: paused, the bar holds the play box that resumes it, and a tap on
            // the picture brings the bar back only while playing.
            if (isPlaying) findViewById<LinearLayout>(R.id.control_ll).visibility = View.GONE
        }, 5000)
    }


    /**
     * Full screen hides the title, filters, divider, bottom area and landscape button, and lets
     * the player fill its parent. Leaving it restores a 220 dp player and the hidden views. Both
     * changeScreen and onConfigurationChanged call this, so a sensor rotation also changes the
     * layout.
     */
    fun setFullScreen(isFullscreen: Boolean) {
        if (isFullscreen) {
            this.isFullscreen = isFullscreen
            findViewById<ImageView>(R.id.go_to_land).visibility = View.GONE
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            findViewById<FrameLayout>(R.id.bottom_fl).visibility = View.GONE
            findViewById<LinearLayout>(R.id.choice_ll).visibility = View.GONE
            findViewById<View>(R.id.line_ll).visibility = View.GONE
            findViewById<LinearLayout>(R.id.my_title_ll).visibility = View.GONE
            findViewById<ImageView>(R.id.pb_full_screen_back_img).visibility = View.VISIBLE

            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            findViewById<RelativeLayout>(R.id.rl_pb).layoutParams = params
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensitiyUtil.dip2px(mContext, 220f)
            )
            findViewById<RelativeLayout>(R.id.rl_pb).layoutParams = params
            this.isFullscreen = isFullscreen
            findViewById<ImageView>(R.id.pb_full_screen_back_img).visibility = View.GONE
            findViewById<LinearLayout>(R.id.my_title_ll).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.bottom_fl).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.choice_ll).visibility = View.VISIBLE
            findViewById<View>(R.id.line_ll).visibility = View.VISIBLE
        }
    }

    /**
     * setFullScreen flips isFullscreen first, so the orientation is chosen from the new state:
     * entering full screen asks for landscape, leaving it asks for portrait.
     */
    private fun changeScreen() {
        setFullScreen(!isFullscreen)
        requestedOrientation =
            if (!isFullscreen) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    fun showVideoProgress() {
        findViewById<LinearLayout>(R.id.jiazai_ll).visibility = View.VISIBLE
    }

    /**
     * Checking the play box here only changes its look; the box reacts through a click listener,
     * so setting isChecked does not start or pause anything.
     */
    fun hideVideoProgress() {
        findViewById<LinearLayout>(R.id.jiazai_ll).visibility = View.GONE
        findViewById<CheckBox>(R.id.play_checkBox).isChecked=true
    }

    /**
     * The NVR must already be cached under the device uid. Registering as its observer lets
     * update() build the screen later when the channel list is still empty here.
     */
    private fun initNvr() {
        if (deviceEntity != null) {
            if (MyApplication.getInstance().getCache(deviceEntity.uid) != null) {
                ivyNVR = MyApplication.getInstance().getCache(deviceEntity.uid) as IvyNVR
                mNvripcInfos = ivyNVR!!.nvripcInfos
                ivyNVR?.addObserver(this)
            }
        }
        initSmartLayout()

        if (mNvripcInfos!!.size > 0) {
            if (currentChannel != -1) {
                // Channels are shown one-based: channel 0 is labelled "通道1".
                findViewById<CheckBox>(R.id.channel_tv).text = "通道" + (currentChannel!! + 1)
            } else {
                findViewById<CheckBox>(R.id.channel_tv).text = "通道" + (mNvripcInfos!![0].channel + 1)
                currentChannel = mNvripcInfos!![0].channel
            }
            initChannelPop()
            // The adapter must exist before the query, because its success callback reads
            // mAdapter!!.data.
            initAdapter()
            getPBList(true, true)
        }
    }

    /**
     * Each call builds a new adapter with an empty list and attaches it to the RecyclerView,
     * replacing any earlier one.
     */
    private fun initAdapter() {
        mAdapter = NvrBackPlayAdapter(R.layout.item_nvr_sd_card_back_play, ArrayList<PlaybackRecordInfo>())
        findViewById<RecyclerView>(R.id.recycle_View).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_View).adapter = mAdapter
        // Only item_ll clicks are handled; down_file is registered but has no branch. A tapped row
        // plays once the record playing before it is closed.
        mAdapter!!.addChildClickViewIds(R.id.down_file, R.id.item_ll)
        mAdapter?.setOnItemChildClickListener(NvrPlayBackItemChildClickListener(this))
    }

    /**
     * Pull-to-refresh is off. Load-more repeats the same query without the loading view; the
     * result replaces the list and ends with no-more-data, so load-more stays off until search
     * resets it.
     */
    private fun initSmartLayout() {
        findViewById<SmartRefreshLayout>(R.id.smart_layout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.smart_layout).setEnableLoadMoreWhenContentNotFull(false)
        findViewById<SmartRefreshLayout>(R.id.smart_layout).setOnLoadMoreListener {
            getPBList(false, false)
        }
    }

    /**
     * Both flags are true from initNvr, update() and search, which show the loading view;
     * load-more passes both false. A channel of -1 shows an error state instead of querying.
     */
    private fun getPBList(isRefresh: Boolean, isForTotal: Boolean) {
        if (isRefresh && isForTotal) {
            loading()
        }
        if (currentChannel == -1) {
            error("当前暂无可用通道")
        } else {
            logUtils("开始时间-----", sfQuery.format(Date(1000 * startTime!!)))
            logUtils("结束时间-----", sfQuery.format(Date(1000 * endTime!!)))
            // A running or paused stream is closed, on the channel it plays (a channel just chosen
            // is not open yet), before the new list replaces the one it came from.
            if (isPlaying || isPlayPuase) {
                findViewById<PBVideoSurfaceViewNVR>(R.id.pb_Video).let { it.closeDiskPBVideo(it.nvrChannel) }
            }
            if(ivyNVR!=null){
                // Queries records of videType between startTime and endTime on currentChannel.
                // Results come back through the callback below.
                ivyNVR!!.getPBList(videType, startTime!!, endTime!!, currentChannel!!, object : ISdkCallback<ArrayList<PlaybackRecordInfo>> {
                    override fun onSuccess(dataSource: ArrayList<PlaybackRecordInfo>?) {
                        // A null or empty result shows the empty state and stops load-more; the
                        // current list and player are left as they are.
                        if (dataSource == null || dataSource.isEmpty()) {
                            empty()
                            findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefreshWithNoMoreData()
                        } else {
                            // Only the first two records are compared. If the first starts later
                            // than the second, the list is kept; otherwise the whole list is
                            // reversed. An ascending list therefore ends up newest first.
                            if (dataSource.size > 1) {
                                val dataSourceSort = dataSource
                                val firstData = dataSourceSort[0]
                                val lastData = dataSourceSort[1]
                                // For this type the start time comes from recordPath: its third
                                // '/' segment is split on '_', and fields 1 and 2 are joined into
                                // yyyyMMddHHmmss. The path must have at least three segments, and
                                // that segment at least three fields.
                                if (firstData is PlaybackRecordListInfoArgsType1 &&
                                    lastData is PlaybackRecordListInfoArgsType1) {
                                    val sdf = SimpleDateFormat("yyyyMMddHHmmss")
                                    val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    val firstPostionTime =
                                        firstData.recordPath.split("/")[2].split("_")[1] + firstData.recordPath.split("/")[2].split(
                                            "_"
                                        )[2]
                                    val firstTime =
                                        firstPostionTime.split("\n.")[0]
                                    val lastPostionTime =
                                        lastData.recordPath.split("/")[2].split("_")[1] + lastData.recordPath.split("/")[2].split(
                                            "_"
                                        )[2]
                                    val lastTime = lastPostionTime.split("\n.")[0]

                                    // SimpleDateFormat.parse reads from the start of the text and
                                    // ignores what follows the parsed fields, so a trailing file
                                    // suffix does not stop the parse.
                                    if (sdf.parse(firstTime).time > sdf.parse(lastTime).time) {
                                        mAdapter?.setList(dataSource)
                                    } else {
                                        mAdapter?.setList(dataSourceSort.reversed())
                                    }
                                }
                                // This type carries its start time directly in sTime, so the two
                                // values are compared as they are.
                                if (firstData is PlaybackRecordListInfoArgsType0 &&
                                    lastData is PlaybackRecordListInfoArgsType0) {
                                    if (firstData.sTime > lastData.sTime) {
                                        mAdapter?.setList(dataSource)
                                    } else {
                                        mAdapter?.setList(dataSourceSort.reversed())
                                    }
                                }
                            } else {
                                // A single record needs no ordering.
                                mAdapter?.setList(dataSource)
                            }
                            // Every result is treated as the only page, so load-more is switched
                            // off after each query.
                            findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefreshWithNoMoreData()
                            logUtils("生命","播放被回调")
                            // The callback can arrive after the screen is closing; returning here
                            // keeps it from opening a stream for a finished activity.
                            if (isDestroyed || this@NvrPlayBackActivity.isDestroyed || this@NvrPlayBackActivity.isFinishing) {
                                logUtils("返回---》", "成功返回2")
                                return
                            }
                            // The first row is played automatically and highlighted with
                            // setPlayPosition(0).
                            currentPlayData = mAdapter!!.data[0]
                            playPBVideo(currentPlayData)
                            mAdapter!!.setPlayPosition(0)
                            content()
                        }
                    }

                    // Every query error code shows the empty state; only a login error shows the
                    // error state.
                    override fun onError(errorCode: Int) {
                        if (errorCode == 0) {
                            empty()
                        } else {
                            empty()
                        }
                    }

                    override fun onLoginError(errorCode: Int) {
                        error("查询失败")
                    }
                })
            }
        }
    }

    private fun initRotationObserver() {
        // Re-applies the auto-rotate setting whenever it changes, from creation until onDestroy.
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
     * Returns the system auto-rotate flag: 1 when on and 0 when off.
     */
    private fun getRotationStatus(): Int {
        return Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION)
    }

    /**
     * Orientation is in degrees 0 to 359. The ranges 0–45, 315–359 and 135–225 count as portrait
     * and the rest as landscape. Example: 90 asks for landscape and 200 for portrait. A switch
     * happens only from the other fixed value, so while requestedOrientation is neither of the
     * two, the sensor changes nothing.
     */
    private fun initOrientationEventListener() {
        orientationEventListener = object : OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                //接近竖直方向时切回竖屏，否则切到横屏
                if (orientation >= 0 && 45 >= orientation || orientation >= 315 || 135 <= orientation && 225 >= orientation) {
                    if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                } else {
                    if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                }
            }
        }
        // initView then enables or disables the listener again from the auto-rotate setting.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable()
        } else {
            orientationEventListener.disable()
        }
    }

    /**
     * A moved bar means a record was playing; it is resumed here. After a stop, onRestart runs
     * first and has already reopened the record.
     */
    override fun onResume() {
        super.onResume()
        if (currentPlayData != null&&findViewById<RangeSeekBar>(R.id.line_progress).leftSeekBar.progress.toInt() != 0) {
            if (findViewById<PBVideoSurfaceViewNVR>(R.id.pb_Video)!=null){
                findViewById<PBVideoSurfaceViewNVR>(R.id.pb_Video).resumePBVideo()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen always closes the stream, on the channel it plays, when a channel is
        // set.
        if (currentChannel != -1) {
            findViewById<PBVideoSurfaceViewNVR>(R.id.pb_Video).let { it.closeDiskPBVideo(it.nvrChannel) }
        }
    }

    /**
     * Reopens the chosen record from its start, because onPause closed the stream.
     */
    override fun onRestart() {
        super.onRestart()
        if (currentPlayData != null) {
            playPBVideo(currentPlayData)
        }
    }

    /**
     * Clears any pending pause and shows the buffering overlay before opening. From then on, the
     * listener callbacks drive isPlaying, the seek bar, the play box and the overlay.
     */
    fun playPBVideo(postionData: PlaybackRecordInfo?) {
        isPlayPuase = false
        showVideoProgress()
        findViewById<PBVideoSurfaceViewNVR>(R.id.pb_Video).openDiskPBVideo(ivyNVR, currentChannel!!, postionData, object : INVRPBVideoListener {
            // A play timeout only shows a message; the overlay and flags are left as they are.
            override fun onPlayFail() {
                showMsg("播放超时，请重试!")
            }

            // At the end of a record the stream is closed on its own channel; closePBVideoSucc
            // then resets the controls.
            override fun onPlayComplete() {
                findViewById<PBVideoSurfaceViewNVR>(R.id.pb_Video).let { it.closeDiskPBVideo(it.nvrChannel) }
            }

            override fun onPlaying(progress: Int) {
                // A frame drawn after the pause was asked for does not make it play again.
                isPlaying = !isPlayPuase
                logUtils("进度---", progress.toString())
                // Negative progress is shown as the start: -1 puts the bar at 0.
                if(progress>=0){
                    findViewById<RangeSeekBar>(R.id.line_progress).setProgress(progress.toFloat())
                }else{
                    findViewById<RangeSeekBar>(R.id.line_progress).setProgress(0f)
                }
            }

            override fun openPBVideoSucc() {
                isPlaying = true
                logUtils("回调顺序---", "openPBVideoSucc")
            }

            override fun seekPBVideoFail(errorCode: Int) {
                logUtils("回调顺序---", "seekPBVideoFail")
            }

            // A seek saved by the play box is applied once, as soon as the reopened record starts.
            override fun onPlayStart() {
                isPlaying = true
                hideVideoProgress()
                logUtils("回调顺序---", "onPlayStart")
                if (stopSeekPostion != -1) {
                    findViewById<PBVideoSurfaceViewNVR>(R.id.pb_Video).seekPBVideo(stopSeekPostion, currentChannel!!)
                    stopSeekPostion = -1
                }
            }

            // Putting the bar back to 0 makes the next play box press open the record from its
            // start instead of resuming.
            override fun closePBVideoSucc() {
                logUtils("回调顺序---", "closePBVideoSucc")
                isPlaying = false
                findViewById<LinearLayout>(R.id.control_ll).visibility = View.VISIBLE
                findViewById<CheckBox>(R.id.play_checkBox).isChecked = false
                findViewById<RangeSeekBar>(R.id.line_progress).setProgress(0f)
            }

            // The pause did not happen, yet the box is shown unchecked; isPlaying and isPlayPuase
            // are not touched here.
            override fun pausePBVideoFail(errorCode: Int) {
                logUtils("回调顺序---", "pausePBVideoFail")
                findViewById<CheckBox>(R.id.play_checkBox).isChecked = false
            }

            override fun pausePBVideoSucc() {
                isPlaying = false
                findViewById<CheckBox>(R.id.play_checkBox).isChecked = false
                logUtils("回调顺序---", "pausePBVideoSucc")
            }

            override fun closePBVideoFail(errorCode: Int) {
                logUtils("回调顺序---", "closePBVideoFail")
            }

            override fun resumePBVideoFail(errorCode: Int) {
                logUtils("回调顺序---", "resumePBVideoFail")
            }

            // Buffering shows the overlay with its percentage; at 100 the overlay goes away and
            // the play box is checked.
            override fun onPlayLoadProgress(progress: Int) {
                findViewById<LinearLayout>(R.id.jiazai_ll).visibility = View.VISIBLE
                findViewById<TextView>(R.id.progress_tv).text = "正在缓冲：" + progress + "%"
                if (progress == 100) {
                    hideVideoProgress()
                }
                logUtils("回调顺序---", "onPlayLoadProgress----" + progress)
            }

            // Error code 2 triggers a login followed by another open of currentPlayData. Any other
            // code calls setPlayPosition(-8) on the list and removes the overlay.
            override fun openPBVideoFail(errorCode: Int) {
                if (errorCode==2){
                    loginAndPlay()
                }else{
                    mAdapter!!.setPlayPosition(-8)
                    hideVideoProgress()
                }
                logUtils("回调顺序---", "openPBVideoFail")
            }

            override fun resumePBVideoSucc() {
                isPlaying = true
                hideVideoProgress()
                logUtils("回调顺序---", "resumePBVideoSucc")
            }

            override fun seekPBVideoSucc() {
                logUtils("回调顺序---", "seekPBVideoSucc")
            }

        })
    }

    //设置旋转之后的回调
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Whatever caused the rotation, the sensor or changeScreen, the layout follows the new
        // orientation: portrait leaves full screen and landscape enters it.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFullScreen(false) // 竖屏
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(true) // 横屏
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Logs in to the NVR again and, on success, reopens the current record; both error callbacks
     * do nothing.
     */
    private fun loginAndPlay() {
        if(ivyNVR!=null){
            ivyNVR!!.loginDevice(object :ISdkCallback<Any>{
                override fun onSuccess(dataSource: Any?) {
                    if (currentPlayData != null) {
                        playPBVideo(currentPlayData)
                    }
                }

                override fun onError(errorCode: Int) {
                }

                override fun onLoginError(errorCode: Int) {
                }
            })
        }

    }

    /**
     * Touches outside the popup dismiss it. Each radio button also dismisses on click, because
     * tapping the already checked button fires no checked change. The dismiss listener unchecks
     * the type box.
     */
    private fun initTypePop() {
        val inflate = layoutInflater.inflate(R.layout.pop_back_play_type, null)
        pop = PopupWindow(
            inflate,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        pop.setBackgroundDrawable(BitmapDrawable())
        pop.isTouchable = true
        pop.isOutsideTouchable = true
        pop.isFocusable = true
        inflate.findViewById<RadioGroup>(R.id.back_play_type_radio_group)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    // The choice only sets videType and the label; the list keeps its old records
                    // until the next search.
                    when (checkedId) {
                        R.id.plan_tv -> {
                            //计划录像
                            videType = 0
                            findViewById<CheckBox>(R.id.type_tv).text = "计划录像"
                            pop.dismiss()
                        }
                        R.id.alert_tv -> {
                            //告警录像
                            videType = 1
                            findViewById<CheckBox>(R.id.type_tv).text = "告警录像"
                            pop.dismiss()
                        }
                        R.id.all_type_tv -> {
                            //所有录像
                            videType = 2
                            findViewById<CheckBox>(R.id.type_tv).text = "所有类型"
                            pop.dismiss()
                        }
                    }
                }
            })
        inflate.findViewById<RadioButton>(R.id.all_type_tv).setOnClickListener {
            pop.dismiss()
        }
        inflate.findViewById<RadioButton>(R.id.plan_tv).setOnClickListener {
            pop.dismiss()
        }
        inflate.findViewById<RadioButton>(R.id.alert_tv).setOnClickListener {
            pop.dismiss()
        }
        pop.setOnDismissListener {
            findViewById<CheckBox>(R.id.type_tv).isChecked = false
        }
    }

    /**
     * Null until initChannelPop runs, which needs at least one known channel.
     */
    var channelPop: PopupWindow? = null

    lateinit var channelPopAdapter: ChannelPopAdapter

    /**
     * The popup lists the channel numbers of mNvripcInfos. Picking one sets currentChannel, the
     * one-based label and the highlight, and closes the popup, but does not query.
     */
    private fun initChannelPop() {
        val inflate = layoutInflater.inflate(R.layout.channel_pop_layout, null)
        channelPop = PopupWindow(
            inflate,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        channelPop!!.setBackgroundDrawable(BitmapDrawable())
        channelPop!!.isTouchable = true
        channelPop!!.isOutsideTouchable = true
        channelPop!!.isFocusable = true
        channelPopAdapter = ChannelPopAdapter(R.layout.channel_pop_item_layout)
        val channelRecycleView = inflate.findViewById<RecyclerView>(R.id.channel_recycleView)
        channelRecycleView.layoutManager = LinearLayoutManager(mContext)
        channelRecycleView.adapter = channelPopAdapter
        channelPopAdapter.addChildClickViewIds(R.id.item_channel_tv)
        channelPopAdapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            currentChannel = channelPopAdapter.data[position]
            findViewById<CheckBox>(R.id.channel_tv).text = "通道" + (currentChannel!! + 1)
            channelPopAdapter.setCurrentChannel(currentChannel)
            channelPop!!.dismiss()
        }

        val data = ArrayList<Int>()
        for (x in mNvripcInfos!!) {
            data.add(x.channel)
        }
        channelPopAdapter.setList(data)
        // The entry shown as selected is currentChannel, or the first listed channel when none is
        // set.
        if (currentChannel != -1) {
            channelPopAdapter.setCurrentChannel(currentChannel)
        } else {
            channelPopAdapter.setCurrentChannel(data[0])
        }
        channelPop?.setOnDismissListener {
            findViewById<CheckBox>(R.id.channel_tv).isChecked = false
        }
    }

    /**
     * Follows the year in view: month changes and day clicks set it. The year buttons step it by
     * one and jump to January 1 of that year.
     */
    var currentYear: Int = 2021
    private fun initCalendar() {
        findViewById<ImageView>(R.id.last_month_img).setOnClickListener {
            //上一个月
            findViewById<CalendarView>(R.id.custom_month_view).scrollToPre(true)
        }
        findViewById<ImageView>(R.id.next_month_img).setOnClickListener {
            //下一个月
            findViewById<CalendarView>(R.id.custom_month_view).scrollToNext(true)
        }
        findViewById<ImageView>(R.id.last_year_img).setOnClickListener {
            //上一年
            currentYear--
            findViewById<CalendarView>(R.id.custom_month_view).scrollToCalendar(currentYear, 1, 1, true)
        }
        findViewById<ImageView>(R.id.next_year_img).setOnClickListener {
            //下一年
            currentYear++
            findViewById<CalendarView>(R.id.custom_month_view).scrollToCalendar(currentYear, 1, 1, true)
        }
        // The upper bound is today. Calendar.MONTH counts from 0 while the view takes 1 to 12,
        // hence the +1: January is 0 in Calendar and 1 here.
        val calendar = Calendar.getInstance()
        findViewById<CalendarView>(R.id.custom_month_view)
            .setRange(2022, 1, 1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
        // A click builds "year-month-day" without zero padding. SimpleDateFormat reads
        // single-digit months and days for MM and dd. The range is set to that day and the panel
        // closes by unchecking the date box. Scroll events without a click only update the header.
        findViewById<CalendarView>(R.id.custom_month_view).setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {}
            @SuppressLint("SetTextI18n")
            override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
                if (isClick) {
                    logUtils("选中---", "year" + calendar?.year.toString() + ",--month" + calendar?.month.toString() + ",--day" + calendar?.day.toString())
                    sb.clear()
                    sb.append(calendar?.year.toString() + "-")
                    sb.append(calendar?.month.toString() + "-")
                    sb.append(calendar?.day.toString())
                    // The date is parsed again through sf, so the label uses the MM-dd form: month
                    // 3, day 7 is shown as "03-07".
                    findViewById<CheckBox>(R.id.date_tv).text = sf1.format(sf.parse(sb.toString()))
                    currentTime = sf.parse(sb.toString()).time
                    endTime = sfQuery.parse(sb.toString() + " 23:59:59").time / 1000
                    startTime = sfQuery.parse(sb.toString() + " 00:00:01").time / 1000
                    currentYear = calendar!!.year
                    findViewById<CheckBox>(R.id.date_tv).isChecked = false
                } else {
                    findViewById<TextView>(R.id.current_calender_date_tv).text = calendar?.year.toString() + "年" + calendar?.month.toString() + "月"
                }
            }
        })

        findViewById<CalendarView>(R.id.custom_month_view).setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            override fun onMonthChange(year: Int, month: Int) {
                findViewById<TextView>(R.id.current_calender_date_tv).text = "$year" + "年" + "$month" + "月"
                currentYear = year
            }
        })
        findViewById<CalendarView>(R.id.custom_month_view).scrollToCurrent()
        // Goes back to today's month, resets the label and the query range to today, and closes
        // the panel; the list changes only on the next search.
        findViewById<TextView>(R.id.go_to_current_tv).setOnClickListener {

            findViewById<CalendarView>(R.id.custom_month_view).scrollToCurrent()
            findViewById<CheckBox>(R.id.date_tv).text = sf1.format(Date())
            findViewById<CheckBox>(R.id.date_tv).isChecked = false
            endTime = sfQuery.parse(sf.format(Date()) + " 23:59:59").time / 1000
            startTime = sfQuery.parse(sf.format(Date()) + " 00:00:01").time / 1000

        }
    }

    /**
     * Shared buffer for the clicked date, cleared before each use.
     */
    var sb = StringBuilder()

    /**
     * Messages from the NVR arrive as Message objects. Only code 42020 is handled, and only while
     * no channel list is known yet, so the screen is built at most once this way. The work is
     * posted to the UI thread because it touches views. It then repeats the initNvr steps: label,
     * channel popup, adapter and first query.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg != null) {
            val msg: Message = arg as Message
            if (msg.what == 42020) {
                Log.e("列表--", "update: " + msg.what + ";data=" + msg.obj)
                if (mNvripcInfos!!.size==0){
                    val list = ivyNVR!!.nvripcInfos
                    if(list!=null&&list.isNotEmpty()){
                        runOnUiThread {
                            mNvripcInfos = ivyNVR!!.nvripcInfos
                            if (mNvripcInfos!!.size > 0) {
                                if (currentChannel != -1) {
                                    findViewById<CheckBox>(R.id.channel_tv).text = "通道" + (currentChannel!! + 1)
                                } else {
                                    findViewById<CheckBox>(R.id.channel_tv).text = "通道" + (mNvripcInfos!![0].channel + 1)
                                    currentChannel = mNvripcInfos!![0].channel
                                }
                                initChannelPop()
                                initAdapter()
                                getPBList(true, true)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The NVR outlives this screen: its events stop coming here.
        ivyNVR?.deleteObserver(this)
        // The settings observer goes too, or a later change of auto-rotate would enable the
        // listener again.
        mRotationObserver.stopObserver()
        // Stops sensor updates, which the listener would otherwise keep receiving after the screen
        // is gone.
        orientationEventListener.disable()
    }
}
