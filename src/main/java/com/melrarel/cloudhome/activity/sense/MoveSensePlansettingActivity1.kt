/*
 * Shows and edits a camera's weekly alarm schedule, held as seven Longs in
 * DevMotionDetect.schedule with index 0 for Monday through 6 for Sunday. A sticky LiveEventBus
 * message supplies the camera, then getMotionDetectConfig loads the config and setView draws the
 * seven WeekDayLineViews and fills the list with the selected day's time slots. Each edit
 * (changing a slot in the dialog, deleting a row, clearing all, setting all day) changes
 * devMotionDetect.schedule locally, sends it with setMotionDetectConfig, and on success replaces
 * devMotionDetect with the device's answer and redraws. weekPosition is shared state: the radio
 * buttons and day views set it, and every rebuild reads it. Going back with an all-zero schedule
 * writes the all-day schedule first.
 */
package com.melrarel.cloudhome.activity.sense

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.dordato.ipclibrary.model.DevMotionDetect
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.operator.MovePlanTimeRapAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.customs.WeekDayLineView
import com.melrarel.cloudhome.dialog.EmptyPlanDialog
import com.melrarel.cloudhome.dialog.PlantimeRapDialog
import com.melrarel.cloudhome.dialog.UpdateListener
import com.melrarel.cloudhome.entity.setting.MoveTimeSlotEntity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.utils.PlanTimeUtils
import com.melrarel.cloudhome.utils.StatusBarUtil

class MoveSensePlansettingActivity1 : BaseActivity() {
    /**
     * Null until a login message with req 128 arrives; while it is null every device call below is
     * skipped by the ?. calls.
     */
    var camera: IvyCamera? = null
    /**
     * Last config read from or accepted by the device. Its schedule is edited in place before each
     * write and replaced by the callback result on success, so a failed write leaves local edits
     * in it until getMotionDetectConfig reloads it.
     */
    var devMotionDetect: DevMotionDetect? = null

    /**
     * Created in initAdapter only, so it stays null when no message passes the req check; tongbu
     * and updateDeleteData dereference it with !! and are reached only from clicks on its rows.
     */
    var timeAdapter: MovePlanTimeRapAdapter? = null

    /**
     * Index into schedule, so the default 6 opens on Sunday; radio1 maps to 6 and radio2 to radio7
     * map to 0 to 5.
     */
    private var weekPosition = 6// 选择周几
    /**
     * Row of the slot opened in the time dialog, read back when the dialog reports an update;
     * reset to 0 on each day change.
     */
    var linePosition = 0// 选择时间段
    private var isSuccess = false// 成功获取数据

    /**
     * Single instances reused for every show; isAdded checks keep each from being shown twice.
     */
    var planTimeDialog = PlantimeRapDialog()
    var emptyPlanDialog = EmptyPlanDialog()

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = "\u4fa6\u6d4b\u8ba1\u5212"
        // Everything else, including the adapter and click listeners, waits for the camera message
        // handled here.
        initCamera()
    }

    private fun initCamera() {
        // observeSticky also delivers a message posted before this screen opened.
        LiveEventBus.get("camera", CameraLoginSuccessMsg::class.java)
            .observeSticky(this, Observer { msg ->
                if (camera == null) {
                    // Only a message with req 128 sets the camera; any other leaves camera null,
                    // so initData still runs but getMotionDetectConfig makes no call.
                    if (msg!!.req == 128) {
                        isSuccess = true
                        // The camera object is looked up in the application cache under the key
                        // carried in msg.msg.
                        camera = MyApplication.getInstance().getCache(msg.msg) as IvyCamera
                        initAdapter()
                    }
                }
                // Runs on every emission, not only the first, so each later message reloads the
                // config and sets the click listeners again.
                initData()
            })
    }

    override fun onBackPressed() {
        // Without a loaded config there is nothing to check, so back behaves normally.
        val detect = devMotionDetect
        if (detect == null) {
            super.onBackPressed()
            return
        }
        var isEmpty = true
        // The plan counts as empty only when all seven day values are 0.
        for (value in detect.schedule) {
            if (value != 0L) {
                isEmpty = false
            }
        }
        if (isEmpty) {
            showMsg("\u5f53\u524d\u62a5\u8b66\u8ba1\u5212\u4e3a\u7a7a\uff0c\u8bbe\u5907\u65e0\u6cd5\u62a5\u8b66\u3002\u8bf7\u8bbe\u7f6e\u4fa6\u6d4b\u8ba1\u5212")
            // When the plan is empty, back writes the all-day schedule to the device. The screen
            // closes once the device answers; a failure is reported first.
            devMotionDetect?.let {
                // 每天全部 48 个半小时段均开启
                it.schedule = arrayOf(
                    281474976710655L, 281474976710655L, 281474976710655L, 281474976710655L,
                    281474976710655L, 281474976710655L, 281474976710655L
                ).toLongArray()
                // The screen closes from the callback whatever the result; if camera is null no
                // call is made and the screen stays open.
                camera?.setMotionDetectConfig(devMotionDetect, object : ISdkCallback<DevMotionDetect> {
                    override fun onSuccess(result: DevMotionDetect?) {
                        devMotionDetect = result
                        finish()
                    }

                    override fun onError(errorCode: Int) {
                        showMsg("\u8bbe\u7f6e\u5931\u8d25")
                        finish()
                    }

                    override fun onLoginError(errorCode: Int) {
                        showMsg("\u8bbe\u7f6e\u5931\u8d25")
                        finish()
                    }
                })
            }
            // Returning here keeps super.onBackPressed from closing the screen before the device
            // answers.
            return
        }
        super.onBackPressed()
    }

    // 将当前编辑的时间段同步到 postionArray 中的各天，并下发到设备
    private fun tongbu(postionArray: ArrayList<Int>) {
        // The list already holds the edited row, because the dialog listener calls setData before
        // tongbu.
        val timeLineArray = timeAdapter!!.data as ArrayList<MoveTimeSlotEntity>
        // The slot at linePosition is the one appended to each day in postionArray.
        val entity = timeLineArray[linePosition]
        devMotionDetect?.let {
            // Every day except the current one is rebuilt from these stored values, so they pass
            // through decode and encode unchanged in meaning.
            val cc = it.schedule
            val weekArray = ArrayList<Long>()
            val timeArray = ArrayList<String>()
            for (i in cc.indices) {
                // The same list is reused, so it is cleared at the start of each of the seven
                // days.
                timeArray.clear()
                // For the selected day the on-screen rows replace the stored value, so the list is
                // the source of truth for that day.
                if (i == weekPosition) {
                    for (item in timeLineArray) {
                        timeArray.add(item.startPlace)
                        timeArray.add(item.endPlace)
                    }
                } else {
                    timeArray.addAll(PlanTimeUtils.transformAlertPlanTime(cc[i]))
                }
                // A day listed in postionArray also gets the edited slot's start and end added;
                // with arrayListOf(weekPosition) that is the current day, whose rows already
                // contain it.
                if (postionArray.contains(i)) {
                    timeArray.add(entity.startPlace)
                    timeArray.add(entity.endPlace)
                }
                // Each value from convertTimeRapToIntArray is multiplied by 30 before
                // transformLong turns the array into the day's Long; for example values 2 and 5
                // become 60 and 150.
                val slotArray = PlanTimeUtils.convertTimeRapToIntArray(timeArray.toTypedArray())
                val minuteArray = ArrayList<Int>()
                for (slot in slotArray) {
                    minuteArray.add(slot * 30)
                }
                weekArray.add(PlanTimeUtils.transformLong(minuteArray.toIntArray()))
            }
            // The new schedule is stored before the empty check, so it stays in devMotionDetect
            // even when the check below stops the write.
            it.schedule = weekArray.toLongArray()
            var isEmpty = true
            for (value in weekArray) {
                if (value != 0L) {
                    isEmpty = false
                }
            }
            // An all-zero week is not sent to the device; the dialog is shown instead and the
            // views are not redrawn.
            if (isEmpty) {
                showMsg("\u5f53\u524d\u62a5\u8b66\u8ba1\u5212\u4e3a\u7a7a\uff0c\u8bbe\u5907\u65e0\u6cd5\u62a5\u8b66\u3002\u8bf7\u8bbe\u7f6e\u4fa6\u6d4b\u8ba1\u5212")
                if (!emptyPlanDialog.isAdded) {
                    emptyPlanDialog.show(supportFragmentManager, "emptyPlanDialog")
                }
                return
            }
            // The views are redrawn from the local schedule before the write;
            // setMotionDetectConfig redraws again from the device's answer or reloads on failure.
            setView()
            setMotionDetectConfig(it)
        }
    }

    private fun initAdapter() {
        timeAdapter = MovePlanTimeRapAdapter(R.layout.item_plan_time_line, ArrayList())
        findViewById<RecyclerView>(R.id.recycle_View).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_View).adapter = timeAdapter
        // Registers two child view ids: clicks on the first open the slot dialog for that row and
        // clicks on the second remove the row.
        timeAdapter?.addChildClickViewIds(2131296944, 2131296630)
        timeAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                2131296630 -> {
                    // The row is removed first, so updateDeleteData rebuilds the day from the
                    // remaining rows only.
                    timeAdapter?.removeAt(position)
                    timeAdapter?.notifyDataSetChanged()
                    updateDeleteData()
                }
                2131296944 -> planTimeShow(position, adapter)
            }
        }
    }

    /**
     * Opens the slot dialog for one row and, on update, writes the changed slot back to that row
     * and resends the week through tongbu.
     */
    private fun planTimeShow(position: Int, adapter: BaseQuickAdapter<*, *>) {
        if (!planTimeDialog.isAdded) {
            // linePosition is set only when the dialog is shown, so an update always refers to the
            // row that opened it.
            linePosition = position
            planTimeDialog.show(supportFragmentManager, "MoveSensePlanSettingActivity")
            // The entity is handed over after show(), using the row at the clicked position.
            planTimeDialog.setMoveTimeSlotEntity(adapter.data[position] as MoveTimeSlotEntity)
        }
        // The listener is replaced on every call, even when the dialog is already showing.
        planTimeDialog.setUpdateListener(object : UpdateListener {
            override fun update(moveTimeSlotEntity: MoveTimeSlotEntity) {
                timeAdapter!!.setData(linePosition, moveTimeSlotEntity)
                timeAdapter!!.notifyDataSetChanged()
                tongbu(arrayListOf(weekPosition))
            }
        })
    }

    /**
     * Re-encodes the selected day from the rows left after a delete and sends the whole config;
     * other days are sent as stored.
     */
    private fun updateDeleteData() {
        if (devMotionDetect == null) return
        val data = timeAdapter!!.data
        if (data.isNullOrEmpty()) {
            // With no rows left the day is written as 0 directly, without calling PlanTimeUtils.
            devMotionDetect!!.schedule[weekPosition] = 0L
        } else {
            val timeArray = ArrayList<String>()
            for (entity in timeAdapter!!.data) {
                timeArray.add(entity.startPlace)
                timeArray.add(entity.endPlace)
            }
            // Same conversion as in tongbu: each value times 30, then transformLong gives the
            // day's Long.
            val slotArray = PlanTimeUtils.convertTimeRapToIntArray(timeArray.toTypedArray())
            val minuteArray = ArrayList<Int>()
            for (slot in slotArray) {
                minuteArray.add(slot * 30)
            }
            val transformLong = PlanTimeUtils.transformLong(minuteArray.toIntArray())
            devMotionDetect!!.schedule[weekPosition] = transformLong
        }
        // On failure only a message is shown; the local schedule keeps the change until the next
        // reload.
        camera?.setMotionDetectConfig(devMotionDetect, object : ISdkCallback<DevMotionDetect> {
            override fun onSuccess(result: DevMotionDetect?) {
                devMotionDetect = result
                setView()
            }

            override fun onError(errorCode: Int) {
                showMsg("\u8bbe\u7f6e\u5931\u8d25")
            }

            override fun onLoginError(errorCode: Int) {
                showMsg("\u8bbe\u7f6e\u5931\u8d25")
            }
        })
    }

    override fun beforeInitView() {
        super.beforeInitView()
        // -1 is the color int 0xFFFFFFFF.
        StatusBarUtil.setColor(this, -1, 0)
    }

    private fun initData() {
        // Loading starts before the listeners are set, but results arrive later through the
        // callback, so both are in place before setView runs.
        getMotionDetectConfig()
        initClick()
    }

    private fun initClick() {
        // Each branch maps one radio button to a schedule index; choosing the day already shown
        // returns early and nothing is redrawn.
        findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { _, checkedId ->
            linePosition = 0
            when (checkedId) {
                findViewById<RadioButton>(R.id.radio1).id -> {
                    if (weekPosition == 6) {
                        return@setOnCheckedChangeListener
                    }
                    weekPosition = 6
                    // weekPosition must be set before this call, since the highlight is chosen
                    // from it.
                    clearWeekDayClickStatuas()
                    radioClickChangeData()
                }
                findViewById<RadioButton>(R.id.radio2).id -> {
                    if (weekPosition == 0) {
                        return@setOnCheckedChangeListener
                    }
                    weekPosition = 0
                    clearWeekDayClickStatuas()
                    radioClickChangeData()
                }
                findViewById<RadioButton>(R.id.radio3).id -> {
                    if (weekPosition == 1) {
                        return@setOnCheckedChangeListener
                    }
                    weekPosition = 1
                    clearWeekDayClickStatuas()
                    radioClickChangeData()
                }
                findViewById<RadioButton>(R.id.radio4).id -> {
                    if (weekPosition == 2) {
                        return@setOnCheckedChangeListener
                    }
                    weekPosition = 2
                    clearWeekDayClickStatuas()
                    radioClickChangeData()
                }
                findViewById<RadioButton>(R.id.radio5).id -> {
                    if (weekPosition == 3) {
                        return@setOnCheckedChangeListener
                    }
                    weekPosition = 3
                    clearWeekDayClickStatuas()
                    radioClickChangeData()
                }
                findViewById<RadioButton>(R.id.radio6).id -> {
                    if (weekPosition == 4) {
                        return@setOnCheckedChangeListener
                    }
                    weekPosition = 4
                    clearWeekDayClickStatuas()
                    radioClickChangeData()
                }
                findViewById<RadioButton>(R.id.radio7).id -> {
                    if (weekPosition == 5) {
                        return@setOnCheckedChangeListener
                    }
                    weekPosition = 5
                    clearWeekDayClickStatuas()
                    radioClickChangeData()
                }
            }
        }
        findViewById<RelativeLayout>(R.id.delete_rl).setOnClickListener {
            // The week views and the list are cleared before the device call. If the call fails,
            // the config is reloaded from the device.
            setWeekDayData(arrayListOf(0L, 0L, 0L, 0L, 0L, 0L, 0L))
            // The rows are cleared here and not by setView, because setView runs only after the
            // device answers.
            timeAdapter?.setList(ArrayList())
            devMotionDetect?.schedule = arrayOf(0L, 0L, 0L, 0L, 0L, 0L, 0L).toLongArray()
            camera?.setMotionDetectConfig(devMotionDetect, object : ISdkCallback<DevMotionDetect> {
                override fun onSuccess(result: DevMotionDetect?) {
                    devMotionDetect = result
                    setView()
                }

                override fun onError(errorCode: Int) {
                    showMsg("\u8bbe\u7f6e\u5931\u8d25")
                    getMotionDetectConfig()
                }

                override fun onLoginError(errorCode: Int) {
                    showMsg("\u8bbe\u7f6e\u5931\u8d25")
                    getMotionDetectConfig()
                }
            })
        }
        findViewById<RelativeLayout>(R.id.add_rl).setOnClickListener {
            // The result code is not checked; onActivityResult reloads the config for any return
            // with this request code.
            startActivityForResult(Intent(mContext, MoveSensePlanAddActivity::class.java), Constant.MOVE_SENSE_PLAN_ADD_REQUEST)
        }
        findViewById<RelativeLayout>(R.id.all_day_rl).setOnClickListener {
            // Does nothing until a config has loaded.
            devMotionDetect?.let {
                it.schedule = arrayOf(
                    281474976710655L, 281474976710655L, 281474976710655L, 281474976710655L,
                    281474976710655L, 281474976710655L, 281474976710655L
                ).toLongArray()
                // The schedule has already been set locally; this call only sends it and redraws
                // on success.
                recoverAllDayMotionDetect()
            }
        }
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            // With a config loaded, back goes through the empty-plan check in onBackPressed;
            // otherwise the screen closes directly.
            if (devMotionDetect != null) {
                onBackPressed()
            } else {
                super.onBackPressed()
            }
        }
        // Tapping a day view checks the radio button at that child position, so the radio listener
        // does the day switch and redraw.
        findViewById<WeekDayLineView>(R.id.sunday_week).setWeekDayClick(object : WeekDayLineView.WeekDayClick {
            override fun click() {
                val radioGroup = findViewById<RadioGroup>(R.id.radio_group)
                radioGroup.check(radioGroup.getChildAt(0).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.monday_week).setWeekDayClick(object : WeekDayLineView.WeekDayClick {
            override fun click() {
                val radioGroup = findViewById<RadioGroup>(R.id.radio_group)
                radioGroup.check(radioGroup.getChildAt(1).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.tuesday_week).setWeekDayClick(object : WeekDayLineView.WeekDayClick {
            override fun click() {
                val radioGroup = findViewById<RadioGroup>(R.id.radio_group)
                radioGroup.check(radioGroup.getChildAt(2).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.wednesday_week).setWeekDayClick(object : WeekDayLineView.WeekDayClick {
            override fun click() {
                val radioGroup = findViewById<RadioGroup>(R.id.radio_group)
                radioGroup.check(radioGroup.getChildAt(3).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.thursday_week).setWeekDayClick(object : WeekDayLineView.WeekDayClick {
            override fun click() {
                val radioGroup = findViewById<RadioGroup>(R.id.radio_group)
                radioGroup.check(radioGroup.getChildAt(4).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.friday_week).setWeekDayClick(object : WeekDayLineView.WeekDayClick {
            override fun click() {
                val radioGroup = findViewById<RadioGroup>(R.id.radio_group)
                radioGroup.check(radioGroup.getChildAt(5).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.saturday_week).setWeekDayClick(object : WeekDayLineView.WeekDayClick {
            override fun click() {
                val radioGroup = findViewById<RadioGroup>(R.id.radio_group)
                radioGroup.check(radioGroup.getChildAt(6).id)
            }
        })
    }

    // 下标 0 为周一，6 为周日
    fun setWeekDayData(weekDataArray: ArrayList<Long>) {
        // weekDataArray must hold at least seven values; fewer throws on these index reads.
        findViewById<WeekDayLineView>(R.id.sunday_week).setPlanTime(weekDataArray[6])
        findViewById<WeekDayLineView>(R.id.monday_week).setPlanTime(weekDataArray[0])
        findViewById<WeekDayLineView>(R.id.tuesday_week).setPlanTime(weekDataArray[1])
        findViewById<WeekDayLineView>(R.id.wednesday_week).setPlanTime(weekDataArray[2])
        findViewById<WeekDayLineView>(R.id.thursday_week).setPlanTime(weekDataArray[3])
        findViewById<WeekDayLineView>(R.id.friday_week).setPlanTime(weekDataArray[4])
        findViewById<WeekDayLineView>(R.id.saturday_week).setPlanTime(weekDataArray[5])
    }

    private fun recoverAllDayMotionDetect() {
        // Errors are ignored here: no message, no reload, and the local all-day schedule stays in
        // devMotionDetect.
        camera?.setMotionDetectConfig(devMotionDetect, object : ISdkCallback<DevMotionDetect> {
            override fun onSuccess(result: DevMotionDetect?) {
                devMotionDetect = result
                setView()
            }

            // Both error callbacks are left empty, so a failed write gives no feedback.
            override fun onError(errorCode: Int) {}

            override fun onLoginError(errorCode: Int) {}
        })
    }

    private fun radioClickChangeData() {
        devMotionDetect?.let {
            // Rebuilds only the list for the newly chosen day from its stored Long; the week views
            // are left as they are.
            refreshLine(it.schedule[weekPosition], weekPosition)
        }
    }

    /**
     * Sends an edited config; on failure it reloads from the device so the local edits are
     * replaced by the device's state.
     */
    private fun setMotionDetectConfig(it: DevMotionDetect) {
        camera?.setMotionDetectConfig(it, object : ISdkCallback<DevMotionDetect> {
            override fun onSuccess(result: DevMotionDetect?) {
                devMotionDetect = result
                setView()
            }

            override fun onError(errorCode: Int) {
                showMsg("\u8bbe\u7f6e\u5931\u8d25")
                // Reloading overwrites devMotionDetect and redraws, undoing the local change made
                // before the write.
                getMotionDetectConfig()
            }

            override fun onLoginError(errorCode: Int) {
                showMsg("\u8bbe\u7f6e\u5931\u8d25")
                getMotionDetectConfig()
            }
        })
    }

    private fun refreshLine(longNum: Long, position: Int) {
        // Also sets weekPosition, so the caller's position becomes the selected day.
        weekPosition = position
        // The decoded list holds start and end points in turn, so its size must be even; an odd
        // size would fail on timeArray[i + 1].
        val timeArray = PlanTimeUtils.transformAlertPlanTime(longNum)
        val timeLineArray = ArrayList<MoveTimeSlotEntity>()
        // 时间点按 开始、结束 成对排列
        for (i in 0 until timeArray.size step 2) {
            timeLineArray.add(MoveTimeSlotEntity(timeArray[i], timeArray[i + 1]))
        }
        // setList replaces all rows, so any unsaved row edits for the previous day are dropped.
        timeAdapter?.setList(timeLineArray)
    }

    /**
     * Redraws everything from devMotionDetect: highlight, all seven day lines, then the rows of
     * the selected day.
     */
    fun setView() {
        devMotionDetect?.let {
            val schedule = it.schedule.asList()
            clearWeekDayClickStatuas()
            // An empty schedule is drawn as seven zeros, but the schedule[weekPosition] read below
            // still needs at least weekPosition + 1 entries.
            if (schedule.isNullOrEmpty()) {
                setWeekDayData(arrayListOf(0L, 0L, 0L, 0L, 0L, 0L, 0L))
            } else {
                setWeekDayData(ArrayList(schedule))
            }
            refreshLine(it.schedule[weekPosition], weekPosition)
        }
    }

    /**
     * All seven covers are hidden first, so exactly one is shown after the when when weekPosition
     * is in 0 to 6.
     */
    private fun clearWeekDayClickStatuas() {
        findViewById<WeekDayLineView>(R.id.monday_week).setCoverVisible(false)
        findViewById<WeekDayLineView>(R.id.tuesday_week).setCoverVisible(false)
        findViewById<WeekDayLineView>(R.id.wednesday_week).setCoverVisible(false)
        findViewById<WeekDayLineView>(R.id.thursday_week).setCoverVisible(false)
        findViewById<WeekDayLineView>(R.id.friday_week).setCoverVisible(false)
        findViewById<WeekDayLineView>(R.id.saturday_week).setCoverVisible(false)
        findViewById<WeekDayLineView>(R.id.sunday_week).setCoverVisible(false)
        // Index 0 is Monday and 6 Sunday, matching the schedule order.
        when (weekPosition) {
            0 -> findViewById<WeekDayLineView>(R.id.monday_week).setCoverVisible(true)
            1 -> findViewById<WeekDayLineView>(R.id.tuesday_week).setCoverVisible(true)
            2 -> findViewById<WeekDayLineView>(R.id.wednesday_week).setCoverVisible(true)
            3 -> findViewById<WeekDayLineView>(R.id.thursday_week).setCoverVisible(true)
            4 -> findViewById<WeekDayLineView>(R.id.friday_week).setCoverVisible(true)
            5 -> findViewById<WeekDayLineView>(R.id.saturday_week).setCoverVisible(true)
            6 -> findViewById<WeekDayLineView>(R.id.sunday_week).setCoverVisible(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.MOVE_SENSE_PLAN_ADD_REQUEST) {
            // The add screen is expected to write to the device itself; this screen only reloads
            // and redraws.
            getMotionDetectConfig()
        }
    }

    private fun getMotionDetectConfig() {
        // Makes no call while camera is null.
        camera?.getMotionDetectConfig(object : ISdkCallback<DevMotionDetect> {
            override fun onSuccess(result: DevMotionDetect?) {
                devMotionDetect = result
                setView()
            }

            // Read errors are ignored, leaving the previous config and views in place.
            override fun onError(errorCode: Int) {}

            override fun onLoginError(errorCode: Int) {}
        })
    }

    fun addPlan(view: View) {
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_move_sense_plansetting1
    }

    fun savePlan(view: View) {
    }
}
