/*
 * Shows and edits the weekly motion-detection schedule of one NVR channel. The device object comes
 * from the application cache, keyed by the uid of the device passed in the intent. The channel's
 * config is fetched once and held in currentMotion, whose schedule holds one Long per day, index 0
 * Monday through 6 Sunday. setView paints the seven day lines and fills the slot list for the
 * selected day (weekPosition). The delete, add, edit, clear and all-day actions rewrite that
 * schedule and send it with setMotionDetectConfig, and a successful reply replaces currentMotion.
 * Slots are converted between "HH:MM" strings and Longs through PlanTimeUtils.
 */
package com.melrarel.cloudhome.activity.nvr

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.model.NVRMotionDetect
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.operator.MovePlanFormAdapter
import com.melrarel.cloudhome.adapter.operator.MovePlanTimeRapAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.customs.WeekDayLineView
import com.melrarel.cloudhome.dialog.EmptyPlanDialog
import com.melrarel.cloudhome.dialog.PlantimeRapDialog
import com.melrarel.cloudhome.dialog.UpdateListener
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.entity.setting.MoveTimeSlotEntity
import com.melrarel.cloudhome.utils.PlanTimeUtils
import com.melrarel.cloudhome.utils.StatusBarUtil

/**
 * NVR通道侦测计划设置
 */
class NvrChannelMotionPlanActivity : BaseActivity() {
    /**
     * Assigned in initView from the "ivyDevice" intent extra; reading it earlier throws.
     */
    lateinit var dev: DeviceEntity;
    var ivyNVR: IvyNVR ? = null
    var formAdapter: MovePlanFormAdapter? = null
    var timeAdapter: MovePlanTimeRapAdapter? = null
    /**
     * Index of the selected day in the schedule, 0 for Monday up to 6 for Sunday, as
     * setWeekDayData maps it; it starts at 6, so Sunday is shown first.
     */
    var weekPosition = 6
    /**
     * Channel passed to every get and set call; it comes from the intent and is 0 when the extra
     * is absent.
     */
    var currentChannel = 0
    /**
     * Stays null until getMotionDetectConfig succeeds; the all-day, back and redraw paths check it
     * first, while updateDeleteData and the edit paths rely on it being loaded.
     */
    var currentMotion : NVRMotionDetect? = null
    /**
     * Editing a row and adding a row use separate dialog instances, each given its own update
     * listener.
     */
    var planTimeDialog = PlantimeRapDialog()
    var addTimeDialog = PlantimeRapDialog()
    /**
     * Row of the slot list being edited in planTimeDialog; tongbu reads it to pick the edited
     * slot, and a day change resets it to 0.
     */
    var linePosition = 0
    var emptyPlanDialog = EmptyPlanDialog()
    override fun getlayoutId(): Int {
        return R.layout.activity_nvr_channel_motion_plan;
    }

    /**
     * Only when the application cache holds an object for the device uid are the list and all
     * click handlers set up; otherwise the screen shows only its title and back does nothing,
     * because initClick never runs.
     */
    override fun initView(savedInstanceState: Bundle?) {


        val titleTextView = findViewById<TextView>(R.id.title_tv)
        titleTextView.text = "侦测计划"

        dev = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        currentChannel = intent.getIntExtra("currentChannel", 0)

        if (dev != null) {
            if (MyApplication.getInstance().getCache(dev.uid) != null) {
                ivyNVR = MyApplication.getInstance().getCache(dev.getUid()) as IvyNVR
                initAdapter()
                initData()
            }
        }

    }

    /**
     * Removing a row takes it out of the list first, then updateDeleteData rebuilds the day's Long
     * from the rows that remain, so the order of these calls matters.
     */
    private fun initAdapter() {
        //用来显示时间段列表的recycleView
        timeAdapter = MovePlanTimeRapAdapter(R.layout.item_plan_time_line, ArrayList<MoveTimeSlotEntity>())
        val recycleViewTime = findViewById<RecyclerView>(R.id.recycle_View)
        recycleViewTime.layoutManager = LinearLayoutManager(mContext)
        recycleViewTime.adapter = timeAdapter
        timeAdapter?.addChildClickViewIds(R.id.plan_time_arrow_tv,R.id.plan_time_delete)
        timeAdapter?.setOnItemChildClickListener(object :OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                when(view.id){
                    R.id.plan_time_arrow_tv->{
                        planTimeShow(i,adapter)
                    }
                    R.id.plan_time_delete->{
                        timeAdapter?.removeAt(i)
                        timeAdapter?.notifyDataSetChanged()
                        updateDeleteData()
                    }
                }
            }

        })

    }


    /**
     * The config request is only started here; handlers set up by initClick see a null
     * currentMotion until it answers.
     */
    private fun initData() {
        getMotionDetectConfig()
        initClick()

    }

    //获取侦测配置
    private fun getMotionDetectConfig() {
        showLoading("NvrChannelMotionPlanActivity")
        // On error or login error only the loading view is hidden, leaving currentMotion null, so
        // the schedule stays empty and back just leaves the screen.
        ivyNVR!!.getMotionDetectConfig(currentChannel, object : ISdkCallback<NVRMotionDetect> {
            override fun onSuccess(nvrMotionDetect: NVRMotionDetect) {
                hideLoading()
                currentMotion = nvrMotionDetect
                setView()
            }

            override fun onError(i: Int) {
                hideLoading()
            }

            override fun onLoginError(i: Int) {
                hideLoading()
            }
        })
    }

    private fun initClick() {
        findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
                // radio1 maps to index 6 (Sunday) and radio2 to radio7 map to 0 to 5; checking the
                // day already shown returns early, so the list is not rebuilt.
                linePosition = 0
                if (i == findViewById<RadioButton>(R.id.radio1).id) {
                    if (weekPosition == 6) {
                        return
                    }
                    weekPosition = 6
                    clearWeekDayClickStatuas()
                    radioClickChangeData()
                } else if (i == findViewById<RadioButton>(R.id.radio2).id) {
                    if (weekPosition == 0) {
                        return
                    }
                    weekPosition = 0
                    clearWeekDayClickStatuas()
                    radioClickChangeData()
                } else if (i == findViewById<RadioButton>(R.id.radio3).id) {
                    if (weekPosition == 1) {
                        return
                    }
                    weekPosition = 1
                    clearWeekDayClickStatuas()
                    radioClickChangeData()
                } else if (i == findViewById<RadioButton>(R.id.radio4).id) {
                    if (weekPosition == 2) {
                        return
                    }
                    weekPosition = 2
                    clearWeekDayClickStatuas()
                    radioClickChangeData()
                } else if (i == findViewById<RadioButton>(R.id.radio5).id) {
                    if (weekPosition == 3) {
                        return
                    }
                    weekPosition = 3
                    clearWeekDayClickStatuas()
                    radioClickChangeData()
                } else if (i == findViewById<RadioButton>(R.id.radio6).id) {
                    if (weekPosition == 4) {
                        return
                    }
                    weekPosition = 4
                    clearWeekDayClickStatuas()
                    radioClickChangeData()
                } else if (i == findViewById<RadioButton>(R.id.radio7).id) {
                    if (weekPosition == 5) {
                        return
                    }
                    weekPosition = 5
                    clearWeekDayClickStatuas()
                    radioClickChangeData()
                }
            }

        })
        // Clears every day both on screen and on the device; the previous schedule is kept so that
        // a failed request can restore it and redraw.
        findViewById<RelativeLayout>(R.id.delete_rl).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setWeekDayData(arrayListOf(0L, 0L, 0L, 0L, 0L, 0L, 0L))
                timeAdapter?.setList(ArrayList<MoveTimeSlotEntity>())
                val oldSchedule = currentMotion?.schedule
                currentMotion?.schedule = longArrayOf(0L, 0L, 0L, 0L, 0L, 0L, 0L)
                ivyNVR?.setMotionDetectConfig(currentMotion, currentChannel, object : ISdkCallback<NVRMotionDetect> {
                    override fun onSuccess(nvrMotionDetect: NVRMotionDetect) {
                        currentMotion = nvrMotionDetect
                        setView()
                    }

                    override fun onError(i: Int) {
                        showMsg("设置失败")
                        oldSchedule?.let { currentMotion?.schedule = it }
                        setView()
                    }

                    override fun onLoginError(i: Int) {
                        showMsg("设置失败")
                        oldSchedule?.let { currentMotion?.schedule = it }
                        setView()
                    }
                })
            }


        })
        findViewById<RelativeLayout>(R.id.add_rl).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val data = timeAdapter!!.data
                // The check rejects at six or more rows, so six slots per day is the maximum; with
                // five rows the add dialog still opens.
                if (data.size > 5) {
                    showMsg("最多添加6条侦测计划")
                    return
                }
                addTimeShow()
            }

        })

        // Every day gets the same constant that onBackPressed uses for an empty plan;
        // recoverAllDayMotionDetect then sends it without a loading view and ignores errors.
        findViewById<RelativeLayout>(R.id.all_day_rl).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (currentMotion != null){
                    currentMotion!!.schedule = longArrayOf(281474976710655, 281474976710655, 281474976710655,
                            281474976710655, 281474976710655, 281474976710655, 281474976710655)
                    recoverAllDayMotionDetect()
                }
            }

        })
        findViewById<ImageView>(R.id.back_img).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // While no config has loaded yet the screen is simply left.
                if (currentMotion != null) {
                    onBackPressed()
                } else {
                    super@NvrChannelMotionPlanActivity.onBackPressed()
                }
            }

        })

        // Tapping a day line checks the radio button at the same child position, so the radio
        // listener does the actual switch; child 0 is used for Sunday here.
        findViewById<WeekDayLineView>(R.id.sunday_week).setWeekDayClick(object : WeekDayLineView.WeekDayClick {
            override fun click() {
                findViewById<RadioGroup>(R.id.radio_group).check((findViewById<RadioGroup>(R.id.radio_group)).getChildAt(0).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.monday_week).setWeekDayClick(object : WeekDayLineView.WeekDayClick {
            override fun click() {
                findViewById<RadioGroup>(R.id.radio_group).check((findViewById<RadioGroup>(R.id.radio_group)).getChildAt(1).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.tuesday_week).setWeekDayClick(object : WeekDayLineView.WeekDayClick {
            override fun click() {
                findViewById<RadioGroup>(R.id.radio_group).check((findViewById<RadioGroup>(R.id.radio_group)).getChildAt(2).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.wednesday_week).setWeekDayClick(object : WeekDayLineView.WeekDayClick {
            override fun click() {
                findViewById<RadioGroup>(R.id.radio_group).check((findViewById<RadioGroup>(R.id.radio_group)).getChildAt(3).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.thursday_week).setWeekDayClick(object : WeekDayLineView.WeekDayClick {
            override fun click() {
                findViewById<RadioGroup>(R.id.radio_group).check((findViewById<RadioGroup>(R.id.radio_group)).getChildAt(4).id)
            }
        })

        findViewById<WeekDayLineView>(R.id.friday_week).setWeekDayClick(object : WeekDayLineView.WeekDayClick {
            override fun click() {
                findViewById<RadioGroup>(R.id.radio_group).check((findViewById<RadioGroup>(R.id.radio_group)).getChildAt(5).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.saturday_week).setWeekDayClick(object : WeekDayLineView.WeekDayClick {
            override fun click() {
                findViewById<RadioGroup>(R.id.radio_group).check((findViewById<RadioGroup>(R.id.radio_group)).getChildAt(6).id)
            }
        })
    }

    //恢复全天侦测
    private fun recoverAllDayMotionDetect() {
        // On success the reply replaces currentMotion and the view is redrawn; on failure the
        // locally set all-day schedule stays in place without a message.
        ivyNVR?.setMotionDetectConfig(currentMotion, currentChannel, object : ISdkCallback<NVRMotionDetect> {
            override fun onSuccess(nvrMotionDetect: NVRMotionDetect) {
                currentMotion = nvrMotionDetect
                setView()
            }

            override fun onError(i: Int) {

            }

            override fun onLoginError(i: Int) {

            }
        })
    }

    //删除时间段后重新计算当天的计划并下发
    private fun updateDeleteData() {
        if (timeAdapter?.data == null || timeAdapter?.data!!.isEmpty()) {
            currentMotion!!.schedule[weekPosition]=0
        } else {
            val data = timeAdapter?.data
            val list = ArrayList<String>()
            for (i in data!!.indices) {
                list.add(data[i]!!.startPlace)
                list.add(data[i]!!.endPlace)
            }
            val posArray = PlanTimeUtils.convertTimeRapToIntArray(list.toTypedArray())
            val resArray = IntArray(posArray.size)
            for (i in posArray.indices) {
                resArray[i] = posArray[i] * 30
            }
            val transformLong = PlanTimeUtils.transformLong(resArray)
            currentMotion!!.schedule[weekPosition] = transformLong
        }
        showLoading("NvrChannelMotionPlanActivity")
        ivyNVR?.setMotionDetectConfig(currentMotion, currentChannel, object : ISdkCallback<NVRMotionDetect> {
            override fun onSuccess(nvrMotionDetect: NVRMotionDetect?) {
                hideLoading()
                currentMotion = nvrMotionDetect
                setView()
            }

            override fun onError(i: Int) {
                hideLoading()
            }

            override fun onLoginError(i: Int) {
                hideLoading()
            }
        })
    }

    /**
     * Redraws everything from currentMotion: clears the day covers and highlights weekPosition,
     * paints all seven day lines, then refills the slot list for the selected day. A schedule
     * shorter than weekPosition is read as 0 for that day.
     */
    fun setView(){
        if (currentMotion != null) {
            val dayDataArray = currentMotion!!.schedule.asList()
            clearWeekDayClickStatuas()
            if (dayDataArray.isEmpty()) {
                setWeekDayData(arrayListOf(0, 0, 0, 0, 0, 0, 0))
            } else {
                setWeekDayData(java.util.ArrayList(dayDataArray))
            }
            refreshLine(currentMotion!!.schedule.getOrElse(weekPosition) { 0L }, weekPosition)
        }
    }


    private fun radioClickChangeData() {
        if (currentMotion != null)
            refreshLine(currentMotion!!.schedule.getOrElse(weekPosition) { 0L }, weekPosition)
    }

    /**
     * transformAlertPlanTime gives the day as a flat list of strings, read in start/end pairs;
     * four strings become two rows, and a 0 day gives an empty list.
     */
    private fun refreshLine(longNum: Long, position: Int) {
        weekPosition = position
        val posArray = PlanTimeUtils.transformAlertPlanTime(longNum)
        val data = ArrayList<MoveTimeSlotEntity>()
        for (i in posArray.indices step 2) {
            data.add(MoveTimeSlotEntity(posArray[i], posArray[i + 1]))
        }
        timeAdapter?.setList(data)
    }

    /**
     * Schedule index 6 goes to Sunday and 0 to 5 go to Monday through Saturday, so the list must
     * hold at least seven entries.
     */
    fun setWeekDayData(weekDataArray: ArrayList<Long>) {
        findViewById<WeekDayLineView>(R.id.sunday_week).setPlanTime(weekDataArray[6])
        findViewById<WeekDayLineView>(R.id.monday_week).setPlanTime(weekDataArray[0])
        findViewById<WeekDayLineView>(R.id.tuesday_week).setPlanTime(weekDataArray[1])
        findViewById<WeekDayLineView>(R.id.wednesday_week).setPlanTime(weekDataArray[2])
        findViewById<WeekDayLineView>(R.id.thursday_week).setPlanTime(weekDataArray[3])
        findViewById<WeekDayLineView>(R.id.friday_week).setPlanTime(weekDataArray[4])
        findViewById<WeekDayLineView>(R.id.saturday_week).setPlanTime(weekDataArray[5])
    }


    /**
     * All seven covers are hidden first, so only the day at weekPosition ends up covered; a value
     * outside 0 to 6 leaves none covered.
     */
    private fun clearWeekDayClickStatuas() {
        findViewById<WeekDayLineView>(R.id.monday_week).setCoverVisible(false)
        findViewById<WeekDayLineView>(R.id.tuesday_week).setCoverVisible(false)
        findViewById<WeekDayLineView>(R.id.wednesday_week).setCoverVisible(false)
        findViewById<WeekDayLineView>(R.id.thursday_week).setCoverVisible(false)
        findViewById<WeekDayLineView>(R.id.friday_week).setCoverVisible(false)
        findViewById<WeekDayLineView>(R.id.saturday_week).setCoverVisible(false)
        findViewById<WeekDayLineView>(R.id.sunday_week).setCoverVisible(false)
        when (weekPosition) {
            0 -> findViewById<WeekDayLineView>(R.id.monday_week).setCoverVisible(true)
            1 -> findViewById<WeekDayLineView>(R.id.tuesday_week).setCoverVisible(true)
            2 -> findViewById<WeekDayLineView>(R.id.wednesday_week).setCoverVisible(true)
            3 -> findViewById<WeekDayLineView>(R.id.thursday_week).setCoverVisible(true)
            4 -> findViewById<WeekDayLineView>(R.id.friday_week).setCoverVisible(true)
            5 -> findViewById<WeekDayLineView>(R.id.saturday_week).setCoverVisible(true)
            6 -> findViewById<WeekDayLineView>(R.id.sunday_week).setCoverVisible(true)
            else -> {
            }
        }
    }

    //点击时间段弹出可编辑Dialog
    private fun planTimeShow(position: Int, adapter: BaseQuickAdapter<*, *>) {
        // The dialog is shown and filled only when it is not already on screen, but the listener
        // below is set again on every tap.
        if (!planTimeDialog.isAdded) {
            linePosition = position
            planTimeDialog.show(supportFragmentManager,"NvrChannelMotionPlanActivity")
            planTimeDialog.setMoveTimeSlotEntity(adapter.data[position] as MoveTimeSlotEntity)
        }
        planTimeDialog.setUpdateListener(object : UpdateListener{
            override fun update(moveTimeSlotEntity: MoveTimeSlotEntity) {
                // The edited slot replaces the row saved in linePosition before tongbu re-encodes
                // the whole schedule.
                timeAdapter!!.setData(linePosition, moveTimeSlotEntity)
                timeAdapter!!.notifyDataSetChanged()
                tongbu(arrayListOf(weekPosition))
            }

        })
    }

    //新添加侦测时间段
    private fun addTimeShow() {
        if (!addTimeDialog.isAdded) {
            addTimeDialog.show(supportFragmentManager,"NvrChannelMotionPlanActivity")
            // A new slot is offered as "00:00" to "24:00" until the user changes it.
            addTimeDialog.setMoveTimeSlotEntity(MoveTimeSlotEntity("00:00", "24:00"))
        }
        addTimeDialog.setUpdateListener(object : UpdateListener{
            override fun update(moveTimeSlotEntity: MoveTimeSlotEntity) {
                // The slot is appended first, because tongbuAdd treats the last row as the new
                // slot.
                timeAdapter!!.addData(moveTimeSlotEntity)
                tongbuAdd(arrayListOf(weekPosition))
            }
        })
    }

    /**
     * Re-encodes all days: the selected day is taken from the list rows and every other day is
     * decoded from the current schedule. Days listed in postionArray also get the new slot's
     * strings appended, and callers pass only weekPosition. The result has as many entries as the
     * schedule already had.
     */
    private fun tongbuAdd(postionArray: ArrayList<Int>){
        val data = timeAdapter!!.data
        val newTimeData = data[timeAdapter!!.data.size - 1]
        val motion = currentMotion ?: return
        val timeRapLongs = motion.schedule
        val resArray = ArrayList<Long>()
        val resTimeRapStr = java.util.ArrayList<String>()
        for (i in timeRapLongs.indices) {
            resTimeRapStr.clear()
            if (i == weekPosition) {
                for (timeRap in data!!) {
                    resTimeRapStr.add(timeRap.startPlace)
                    resTimeRapStr.add(timeRap.endPlace)
                }
            } else {
                resTimeRapStr.addAll(PlanTimeUtils.transformAlertPlanTime(timeRapLongs[i]))
            }
            if (postionArray.contains(i)) {
                resTimeRapStr.add(newTimeData.startPlace)
                resTimeRapStr.add(newTimeData.endPlace)
            }
            val posArray = PlanTimeUtils.convertTimeRapToIntArray(resTimeRapStr.toTypedArray())
            val resArrInt = java.util.ArrayList<Int>()
            for (j in posArray.indices) {
                resArrInt.add(posArray[j] * 30)
            }
            val longTimeRap = PlanTimeUtils.transformLong(resArrInt.toIntArray())
            resArray.add(longTimeRap)
        }
        // The new schedule is stored on currentMotion before the empty check, so an all-zero
        // result stays local: the dialog appears, and neither setView nor the device request runs.
        motion.schedule = resArray.toLongArray()
        var isPlanEmpty = true
        for (item in resArray) {
            if (item != 0L) {
                isPlanEmpty = false
                break
            }
        }
        if (isPlanEmpty) {
            showMsg("当前报警计划为空，设备无法报警。请设置侦测计划")
            if (!emptyPlanDialog.isAdded) {
                emptyPlanDialog.show(supportFragmentManager, "emptyPlanDialog")
            }
            return
        }

        //刷新当前的计划表格
        setView()
        setChannelMotion(motion)
    }

    /**
     * Uses the same re-encoding as tongbuAdd, but takes the new slot from the edited row at
     * linePosition instead of the last row.
     */
    private fun tongbu(postionArray: ArrayList<Int>) {
        val data = timeAdapter!!.data
        val newTimeData = data[linePosition]
        val motion = currentMotion ?: return
        val timeRapLongs: LongArray =  motion.schedule
        val resArray: java.util.ArrayList<Long> = java.util.ArrayList()
        val resTimeRapStr = java.util.ArrayList<String>()
        for (i in timeRapLongs.indices) {
            resTimeRapStr.clear()
            if (i == weekPosition) {
                for (timeRap in data!!) {
                    resTimeRapStr.add(timeRap.startPlace)
                    resTimeRapStr.add(timeRap.endPlace)
                }
            } else {
                resTimeRapStr.addAll(PlanTimeUtils.transformAlertPlanTime(timeRapLongs[i]))
            }
            if (postionArray.contains(i)) {
                resTimeRapStr.add(newTimeData.startPlace)
                resTimeRapStr.add(newTimeData.endPlace)
            }

            val posArray = PlanTimeUtils.convertTimeRapToIntArray(resTimeRapStr.toTypedArray())
            val resArrInt = java.util.ArrayList<Int>()
            for (j in posArray.indices) {
                resArrInt.add(posArray[j] * 30)
            }

            val longTimeRap = PlanTimeUtils.transformLong(resArrInt.toIntArray())
            resArray.add(longTimeRap)
        }
        // As in tongbuAdd, the schedule is changed locally before the empty check, and only a
        // non-empty plan is redrawn and sent.
        motion.schedule = resArray.toLongArray()

        var isPlanEmpty = true
        for (item in resArray) {
            if (item != 0L) {
                isPlanEmpty = false
                break
            }
        }
        if (isPlanEmpty) {
            showMsg("当前报警计划为空，设备无法报警。请设置侦测计划")
            if (!emptyPlanDialog.isAdded) {
                emptyPlanDialog.show(supportFragmentManager, "emptyPlanDialog")
            }
            return
        }

        //刷新当前的计划表格
        setView()
        setChannelMotion(motion)
    }

    override fun onBackPressed() {
        var isPlanEmpty = true
        // Without a loaded config the screen is simply left.
        for (item in currentMotion?.schedule ?: return super.onBackPressed()) {
            if (item != 0L) {
                isPlanEmpty = false
                break
            }
        }
        // Leaving with an empty plan resets every day to the all-day value and sends it. The
        // screen finishes once the device answers; a failure is reported first.
        if (isPlanEmpty) {
            showMsg("当前报警计划为空，设备无法报警。请设置侦测计划")
            if (currentMotion != null){
                currentMotion!!.schedule = longArrayOf(281474976710655, 281474976710655, 281474976710655,
                        281474976710655, 281474976710655, 281474976710655, 281474976710655)
                ivyNVR?.setMotionDetectConfig(currentMotion, currentChannel, object : ISdkCallback<NVRMotionDetect> {
                    override fun onSuccess(nvrMotionDetect: NVRMotionDetect?) {
                        currentMotion = nvrMotionDetect
                        finish()
                    }

                    override fun onError(i: Int) {
                        showMsg("设置失败")
                        finish()
                    }

                    override fun onLoginError(i: Int) {
                        showMsg("设置失败")
                        finish()
                    }
                })
            }
            return
        }
        super.onBackPressed()
    }



    /**
     * A successful reply replaces currentMotion and redraws; on failure only a message is shown,
     * and the schedule already changed locally is kept.
     */
    private fun setChannelMotion(it: NVRMotionDetect) {
        ivyNVR?.setMotionDetectConfig(it, currentChannel, object : ISdkCallback<NVRMotionDetect> {
            override fun onSuccess(nvrMotionDetect: NVRMotionDetect?) {
                currentMotion = nvrMotionDetect
                setView()
            }

            override fun onError(i: Int) {
                showMsg("设置失败")
            }

            override fun onLoginError(i: Int) {
                showMsg("设置失败")
            }
        })
    }

    /**
     * Runs before initView and sets the status bar to white.
     */
    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE,0)
    }
}
