/*
 * Lists a day's SD card records from the cached IvyCamera of the chosen device and plays them in a
 * PBVideoSurfaceView. initView reads the device, sets today's query window and wires the download
 * dialog, calendar, list and format event; getPBList fetches, sorts newest first and plays the
 * first row. Two flags carry the player state: playing follows the open, start, pause and resume
 * callbacks, and isPlayPuase marks a pause the user asked for. stopSeekPostion holds a percent to
 * jump to once a reopened record starts. onPause closes an open stream; onRestart reopens the
 * current record.
 */
package com.melrarel.cloudhome.activity.backplay

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.haibin.calendarview.CalendarView
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.model.PlaybackRecordInfo
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType0
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType1
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.dordato.ipclibrary.video.IPBVideoListener
import com.dordato.ipclibrary.video.PBVideoSurfaceView
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.backplay.SdCardBackPlayAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.dialog.DownLoadDialog
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.DeviceRefreshMessage
import com.melrarel.cloudhome.utils.StatusBarUtil

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * SD卡回放: the chosen day's records from the camera's card, newest first; a row plays in pb_Video
 * (ItemChildClickListener), its download icon saves it (PermissionRequestCallback).
 */
class SdCardBackPlayActivity : BaseActivity() {
    /**
     * Set in initView from the "ivyDevice" extra.
     */
    lateinit var deviceEntity: DeviceEntity
    /**
     * Null when the cache holds nothing for the uid; getPBList and playPBVideo then return early.
     */
    var camera: IvyCamera? = null
    /**
     * The record that the play box, the seek bar and onRestart reopen; cleared whenever a new list
     * is fetched.
     */
    var currentPlayData: PlaybackRecordInfo? = null
    /**
     * Epoch seconds from setDay, passed to getPBList as Int.
     */
    private var startTime: Long? = null
    private var endTime: Long? = null
    /**
     * These formats use the default time zone, so the query window is the local day.
     */
    private var sf = SimpleDateFormat("yyyy-MM-dd")
    private var sf1 = SimpleDateFormat("MM-dd")
    var sfQuery = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * True from open success or start until pause, close or open failure.
     */
    private var playing: Boolean = false
    /**
     * Set by the play box on pause and by a failed resume, so the next tap resumes instead of
     * reopening.
     */
    var isPlayPuase: Boolean = false
    var mAdapter: SdCardBackPlayAdapter? = null
    var downFile: File? = null
    var downDialog: DownLoadDialog? = null

    /**
     * Progress to jump to once a reopened record starts playing; -1 means no pending jump.
     */
    var stopSeekPostion: Int = -1

    fun isPlaying(): Boolean = playing

    override fun getlayoutId(): Int {
        return R.layout.activity_sd_card_back_play
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = "SD卡回放"
        deviceEntity = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        if (MyApplication.getInstance().getCache(deviceEntity.uid) != null) {
            camera = MyApplication.getInstance().getCache(deviceEntity.uid) as IvyCamera
        } else {
            showMsg("camera不存在")
        }
        // Today's local date starts the first query.
        setDay(sf.format(Date()))
        downDialog = DownLoadDialog(mContext)
        // The cancel waits on the download queue; the partial file is dropped at once.
        downDialog!!.setCancelClick {
            camera?.cancelSDCardDownload(EmptySdkCallback())
            downFile?.delete()
        }
        initClick()
        initCalendar()
        initAdapter()
        // SdCardSettingActivity posts this after formatting the card: the list is read again.
        LiveEventBus.get("格式化", DeviceRefreshMessage::class.java)
            .observe(this, Observer { t ->
                if (t.reqNum == 114) getPBList()
            })
        getPBList()
    }

    /**
     * Query window is the local day in epoch seconds, "yyyy-MM-dd 00:00:01" to "23:59:59".
     */
    private fun setDay(day: String) {
        // The pattern also reads single-digit month and day from onCalendarSelect.
        findViewById<CheckBox>(R.id.date_tv).text = sf1.format(sf.parse(day))
        endTime = sfQuery.parse("$day 23:59:59").time / 1000
        startTime = sfQuery.parse("$day 00:00:01").time / 1000
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        findViewById<CheckBox>(R.id.date_tv).setOnCheckedChangeListener { _, isChecked ->
            findViewById<LinearLayout>(R.id.calendar_ll).visibility =
                if (isChecked) View.VISIBLE else View.GONE
        }
        findViewById<CheckBox>(R.id.play_checkBox).setOnClickListener {
            // The play box acts three ways: pause while playing, resume after a user pause, or
            // reopen the current record when nothing is open.
            if (playing) {
                isPlayPuase = true
                findViewById<PBVideoSurfaceView>(R.id.pb_Video).pausePBVideo()
            } else if (isPlayPuase) {
                findViewById<PBVideoSurfaceView>(R.id.pb_Video).resumePBVideo()
                isPlayPuase = false
            } else if (currentPlayData != null) {
                // Closed midway: reopen and jump back to where it stopped in onPlayStart.
                val progress = findViewById<RangeSeekBar>(R.id.line_progress).leftSeekBar.progress.toInt()
                // Progress 0 is not stored; stopSeekPostion keeps its earlier value.
                if (progress != 0) stopSeekPostion = progress
                playPBVideo(currentPlayData)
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

            // Seeking happens when the drag ends, to the left thumb's whole-number percent.
            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                val progress = findViewById<RangeSeekBar>(R.id.line_progress).leftSeekBar.progress.toInt()
                // An open stream, playing or paused, seeks at once; a closed one is reopened and
                // onPlayStart applies the position.
                if (playing || isPlayPuase) {
                    findViewById<PBVideoSurfaceView>(R.id.pb_Video).seekPBVideo(progress)
                } else if (currentPlayData != null) {
                    stopSeekPostion = progress
                    playPBVideo(currentPlayData)
                }
            }
        })
    }

    private fun initCalendar() {
        findViewById<ImageView>(R.id.last_month_img).setOnClickListener {
            //上一个月
            findViewById<CalendarView>(R.id.custom_month_view).scrollToPre(true)
        }
        findViewById<ImageView>(R.id.next_month_img).setOnClickListener {
            //下一个月
            findViewById<CalendarView>(R.id.custom_month_view).scrollToNext(true)
        }
        val calendar = Calendar.getInstance()
        findViewById<CalendarView>(R.id.custom_month_view)
            .setRange(2000, 1, 1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
        findViewById<CalendarView>(R.id.custom_month_view).setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {}
            @SuppressLint("SetTextI18n")
            override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
                // A tap picks the day and reads its records; other selections only name the month.
                if (isClick && calendar != null) {
                    // The library's one-based month fits the "yyyy-MM-dd" pattern.
                    setDay("${calendar.year}-${calendar.month}-${calendar.day}")
                    // Unchecking hides the calendar through the listener set in initClick.
                    findViewById<CheckBox>(R.id.date_tv).isChecked = false
                    getPBList()
                } else {
                    findViewById<TextView>(R.id.current_calender_date_tv).text = calendar?.year.toString() + "年" + calendar?.month.toString() + "月"
                }
            }
        })
        findViewById<CalendarView>(R.id.custom_month_view).setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            override fun onMonthChange(year: Int, month: Int) {
                findViewById<TextView>(R.id.current_calender_date_tv).text = "$year" + "年" + "$month" + "月"
            }
        })
        // Opens the calendar on the current month.
        findViewById<CalendarView>(R.id.custom_month_view).scrollToCurrent()
    }

    private fun initAdapter() {
        mAdapter = SdCardBackPlayAdapter(R.layout.item_sd_card_back_play, ArrayList<PlaybackRecordInfo>())
        findViewById<RecyclerView>(R.id.recycle_View).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_View).adapter = mAdapter
        // Both the download icon and the row body are click targets, told apart in
        // ItemChildClickListener.
        mAdapter!!.addChildClickViewIds(R.id.down_file, R.id.item_ll)
        mAdapter!!.setOnItemChildClickListener(ItemChildClickListener(this))
    }

    /**
     * Sort key, newest last: Type0 by start second, Type1 by the "yyyyMMdd_HHmmss" of its file
     * name ("<type>_<yyyyMMdd>_<HHmmss>.avi").
     */
    private fun recordKey(record: PlaybackRecordInfo): String {
        return if (record is PlaybackRecordListInfoArgsType0) {
            // Padding to 20 digits makes string order follow numeric order: 999 and 1000 sort as
            // ...0999 before ...1000. For Type1 the file name after the first "_" leaves
            // "yyyyMMdd_HHmmss.avi", which sorts by date then time.
            record.sTime.toString().padStart(20, '0')
        } else {
            (record as PlaybackRecordListInfoArgsType1).recordPath.substringAfterLast("/").substringAfter("_")
        }
    }

    private fun getPBList() {
        // With no camera the list stays as it was.
        if (camera == null) return
        // The stream of the old list is closed before the new list replaces it.
        if (playing || isPlayPuase) {
            // Closing goes through closePBVideoSucc, which clears the flags and zeroes the
            // progress bar.
            findViewById<PBVideoSurfaceView>(R.id.pb_Video).closePBVideo()
        }
        currentPlayData = null
        mAdapter!!.setPlayPosition(-8)
        showLoading("SdCardBackPlayActivity")
        camera!!.getPBList(startTime!!.toInt(), endTime!!.toInt(), 2, object : ISdkCallback<ArrayList<PlaybackRecordInfo>> {
            override fun onSuccess(dataSource: ArrayList<PlaybackRecordInfo>?) {
                hideLoading()
                // hideLoading still runs, but the list is not touched once the activity is
                // closing.
                if (isDestroyed || isFinishing) return
                if (dataSource == null || dataSource.isEmpty()) {
                    mAdapter!!.setList(ArrayList<PlaybackRecordInfo>())
                    showMsg("暂无录像")
                    return
                }
                // Descending by recordKey puts the newest record in row 0.
                mAdapter!!.setList(dataSource.sortedByDescending { recordKey(it) })
                // The newest record starts playing and is marked as current.
                currentPlayData = mAdapter!!.data[0]
                mAdapter!!.setPlayPosition(0)
                playPBVideo(currentPlayData)
            }

            override fun onError(errorCode: Int) {
                hideLoading()
                // A failed query empties the list.
                mAdapter!!.setList(ArrayList<PlaybackRecordInfo>())
                showMsg("查询失败")
            }

            override fun onLoginError(errorCode: Int) {
                hideLoading()
                showLoginErrorMsg(errorCode.toString())
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Only an open stream is closed; currentPlayData is kept for onRestart.
        if (playing || isPlayPuase) {
            findViewById<PBVideoSurfaceView>(R.id.pb_Video).closePBVideo()
        }
    }

    /**
     * onRestart reopens the current record from its start.
     */
    override fun onRestart() {
        super.onRestart()
        if (currentPlayData != null) {
            playPBVideo(currentPlayData)
        }
    }

    fun showVideoProgress() {
        findViewById<LinearLayout>(R.id.jiazai_ll).visibility = View.VISIBLE
    }

    fun hideVideoProgress() {
        findViewById<LinearLayout>(R.id.jiazai_ll).visibility = View.GONE
        // The play box follows playing each time the loading view hides.
        findViewById<CheckBox>(R.id.play_checkBox).isChecked = playing
    }

    /**
     * Opens the record; every state change of the player comes back through pbVideoListener.
     */
    fun playPBVideo(postionData: PlaybackRecordInfo?) {
        if (camera == null || postionData == null) return
        // A fresh open drops any pause flag, so the play box does not try to resume the new
        // stream.
        isPlayPuase = false
        showVideoProgress()
        findViewById<PBVideoSurfaceView>(R.id.pb_Video).openPBVideo(camera, postionData, pbVideoListener)
    }

    private val pbVideoListener = object : IPBVideoListener {
        override fun openPBVideoSucc() {
            // playing turns true at open success, before onPlayStart.
            playing = true
            logUtils("回调顺序---", "openPBVideoSucc")
        }

        override fun openPBVideoFail(errorCode: Int) {
            playing = false
            mAdapter!!.setPlayPosition(-8)
            // Hiding the loader also unchecks the play box, since playing is now false.
            hideVideoProgress()
            showMsg("播放失败")
        }

        override fun onPlayLoadProgress(progress: Int) {
            findViewById<LinearLayout>(R.id.jiazai_ll).visibility = View.VISIBLE
            findViewById<TextView>(R.id.progress_tv).text = "正在缓冲：" + progress + "%"
            // The loader hides once buffering reports 100.
            if (progress == 100) {
                hideVideoProgress()
            }
        }

        override fun onPlayStart() {
            playing = true
            hideVideoProgress()
            // Applies a position saved by the play box or the seek bar, then clears it.
            if (stopSeekPostion != -1) {
                // The saved value is the seek bar's percent, passed straight to seekPBVideo.
                findViewById<PBVideoSurfaceView>(R.id.pb_Video).seekPBVideo(stopSeekPostion)
                stopSeekPostion = -1
            }
        }

        override fun onPlaying(progress: Int) {
            // Negative progress is shown as 0.
            findViewById<RangeSeekBar>(R.id.line_progress).setProgress(if (progress >= 0) progress.toFloat() else 0f)
        }

        override fun onPlayComplete() {
            // A finished record is closed, so the next play tap reopens it from the start.
            findViewById<PBVideoSurfaceView>(R.id.pb_Video).closePBVideo()
        }

        override fun onPlayFail() {
            showMsg("播放超时，请重试!")
        }

        // Closing resets progress to 0, so the next tap on the play box reopens from the start.
        override fun closePBVideoSucc() {
            playing = false
            isPlayPuase = false
            findViewById<CheckBox>(R.id.play_checkBox).isChecked = false
            findViewById<RangeSeekBar>(R.id.line_progress).setProgress(0f)
        }

        override fun closePBVideoFail(errorCode: Int) {
            logUtils("回调顺序---", "closePBVideoFail")
        }

        override fun pausePBVideoSucc() {
            // isPlayPuase is already true from the click, so the next tap resumes.
            playing = false
            findViewById<CheckBox>(R.id.play_checkBox).isChecked = false
        }

        override fun pausePBVideoFail(errorCode: Int) {
            // playing is still true, so the next tap tries to pause again.
            isPlayPuase = false
            findViewById<CheckBox>(R.id.play_checkBox).isChecked = playing
        }

        override fun resumePBVideoSucc() {
            playing = true
            // isPlayPuase was already cleared by the click that asked to resume.
            hideVideoProgress()
        }

        override fun resumePBVideoFail(errorCode: Int) {
            // Keeping the pause flag makes the next tap retry the resume.
            isPlayPuase = true
            findViewById<CheckBox>(R.id.play_checkBox).isChecked = false
        }

        override fun seekPBVideoSucc() {
            logUtils("回调顺序---", "seekPBVideoSucc")
        }

        override fun seekPBVideoFail(errorCode: Int) {
            logUtils("回调顺序---", "seekPBVideoFail")
        }
    }
}
