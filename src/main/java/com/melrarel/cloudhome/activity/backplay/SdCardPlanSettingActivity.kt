/*
 * Loads, shows and edits a camera's weekly recording schedule as seven day bars plus a list of
 * time slots for the selected day. A sticky camera-login event supplies the camera, and the
 * schedule is then fetched into config. weekPosition selects the day (0 Monday through 6 Sunday,
 * per setWeekDayData), and timeAdapter holds that day's slots. Each edit (changing, deleting or
 * clearing slots, or setting all day) rewrites config.schedule and sends it with
 * setScheduleRecordingConfig. A successful send replaces config with the returned value and calls
 * setView; a failed send shows a message and refetches the schedule from the camera.
 */
package com.melrarel.cloudhome.activity.backplay

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.model.ScheduleRecordConfig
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

/**
 * Shared state is read and written only on callbacks into this activity: the event observer, click
 * listeners, dialog updates and SDK callbacks.
 */
class SdCardPlanSettingActivity : BaseActivity() {
    /**
     * Built in initAdapter once the camera arrives and null before then; tongbu and
     * updateDeleteData dereference it with !!, which holds because they are reached only from this
     * adapter's own row callbacks.
     */
    var timeAdapter: MovePlanTimeRapAdapter? = null
    /**
     * Null until the first successful fetch; every edit path either mutates this object's schedule
     * in place or replaces it with the camera's reply.
     */
    var config: ScheduleRecordConfig? = null
    var camera: IvyCamera? = null
    /**
     * Starts at 6, the value the radio1 branch selects, so the first render shows the sunday_week
     * data.
     */
    private var weekPosition = 6
    /**
     * One dialog instance is reused; planTimeShow checks isAdded so the same fragment is never
     * shown twice.
     */
    var planTimeDialog = PlantimeRapDialog()
    var emptyPlanDialog = EmptyPlanDialog()
    private var isSuccess = false

    /**
     * 当前点击的时间段下标
     */
    var linePosition = 0
    override fun getlayoutId(): Int {
        return R.layout.activity_sd_card_plan_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        val titleTv = findViewById<TextView>(R.id.title_tv)
        titleTv.text = "布防计划"
        initCamera()
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    private fun initCamera() {
        // observeSticky delivers the last posted message on subscription, so the camera is found
        // even if login finished before this screen opened.
        LiveEventBus.get("camera", CameraLoginSuccessMsg::class.java).observeSticky(
                this,
                object : Observer<CameraLoginSuccessMsg> {
                    override fun onChanged(msg: CameraLoginSuccessMsg) {
                        // Only the first message with req 128 stores the camera and builds the
                        // adapter; every message still reaches initData, which refetches and
                        // reassigns the click listeners.
                        if (camera == null) {
                            if (msg.req == 128) {
                                isSuccess = true
                                // The cached object under msg.msg must be an IvyCamera, or this
                                // cast throws.
                                camera = MyApplication.getInstance().getCache(msg.msg) as IvyCamera
                                initAdapter()
                            }
                        }
                        initData()
                    }

                })
    }

    /**
     * Rebuilds every day's Long: the selected day comes from the adapter's current rows, other
     * days are decoded from the old schedule, and each day listed in postionArray also gets the
     * edited row's start/end appended. The only caller passes arrayListOf(weekPosition).
     */
    private fun tongbu(postionArray: ArrayList<Int>) {
        val list: ArrayList<MoveTimeSlotEntity> = ArrayList()
        // Works on a copy of the adapter rows; linePosition must be a valid index into them.
        list.addAll(timeAdapter!!.data)
        val entity = list[linePosition]
        config?.let { configTemp ->
            val oldScheduleArr = configTemp.schedule
            // Used only for its size and indices, so the loop visits as many days as the old
            // schedule has; results go into newScheduleArrList.
            val newScheduleArr = LongArray(oldScheduleArr.size)

            // 现有队列
            val alertPlanTimeList = ArrayList<String>()
            val newScheduleArrList = ArrayList<Long>()

            // 遍历所有天
            newScheduleArr.forEachIndexed { index, l ->
                // 清空起止时间集合
                alertPlanTimeList.clear()
                if (index == weekPosition) {

                    // 当前 星期数等于被点击的星期数,需要根据当前的集合重组一下
                    list.forEach {
                        alertPlanTimeList.add(it.startPlace)
                        alertPlanTimeList.add(it.endPlace)
                    }
                } else {
                    // 如果不是当前星期,直接解析当前的集合为起止时间队列
                    alertPlanTimeList.addAll(PlanTimeUtils.transformAlertPlanTime(oldScheduleArr[index]))
                }
                // 判断当前集合是否需要复制
                if (postionArray.contains(index)) {
                    // 需要复制 将改变后的起止时间集合队列添加进去
                    alertPlanTimeList.add(entity.startPlace)
                    alertPlanTimeList.add(entity.endPlace)
                }
                // 根据当前天的 起止时间集合队列 转换一下为一个0-47的的集合
                val intArray = PlanTimeUtils.convertTimeRapToIntArray(*alertPlanTimeList.toTypedArray())
                val convertNewPlan = ArrayList<Int>()
                // Each int is scaled by 30 before packing, so an int array of [2, 3] becomes [60,
                // 90] and is passed to transformLong.
                intArray.forEach { data ->
                    convertNewPlan.add(data * 30)
                }

                // 根據0-48個的下標 轉换成 八个字节的曾实现累计加和的long类型的值
                val newSchedule = PlanTimeUtils.transformLong(convertNewPlan.toIntArray())
                // Appending in index order keeps position i of the list as day i.
                newScheduleArrList.add(newSchedule)
            }
            // 经过循环后得到完整的新的八个字节的long类型集合队列
            // 存储到当前的功能布防计划表中
            configTemp.schedule = newScheduleArrList.toLongArray()

            // 判断当前的布防计划表是否有效
            if (newScheduleArrList.all { element ->
                        element == 0L
                    }) {
                showMsg("当前报警计划为空，设备无法报警。请设置侦测计划")
                if (!emptyPlanDialog.isAdded) {
                    emptyPlanDialog.show(supportFragmentManager, "emptyPlanDialog")
                }
            } else {
                // setView redraws at once from the local config; a successful send redraws again
                // from the camera's reply.
                setView()
                setScheduleRecordConfig(configTemp)
            }
        }
    }

    /**
     * On failure the user is told and the schedule is reloaded from the camera.
     */
    private fun setScheduleRecordConfig(it: ScheduleRecordConfig) {
        // With no camera nothing is sent and no message appears.
        camera?.setScheduleRecordingConfig(it, object : ISdkCallback<ScheduleRecordConfig> {
            override fun onLoginError(errCode: Int) {
                showMsg("设置失败")
                getScheduleRecordingConfig()
            }

            override fun onError(errCode: Int) {
                showMsg("设置失败")
                getScheduleRecordingConfig()
            }

            override fun onSuccess(data: ScheduleRecordConfig) {
                config = data
                setView()
            }
        })
    }

    /**
     * Runs on every login event: the fetch first, then the listeners are reassigned, each
     * replacing the previous one.
     */
    private fun initData() {
        getScheduleRecordingConfig()
        initClick()
    }

    /**
     * 切换星期 重新刷新当前的
     * 数据 时间轴
     */
    private fun radioClickChangeData() {
        config?.let{
            // getOrElse makes a schedule too short for weekPosition show as an empty slot list
            // rather than throwing.
            refreshLine(it.schedule.getOrElse(weekPosition) { 0L }, weekPosition)
        }
    }

    private fun initClick() {
        // radio1 maps to day 6 and radio2..radio7 to days 0..5. Picking the already selected day
        // returns early after linePosition is reset. Otherwise each branch moves the highlight and
        // reloads the slot list from config without calling the camera.
        findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { radioGroup, id ->
            linePosition = 0
            if (id == findViewById<RadioButton>(R.id.radio1).id) {
                if (weekPosition == 6) {
                    return@setOnCheckedChangeListener
                }
                weekPosition = 6
                clearWeekDayClickStatuas()
                radioClickChangeData()
                return@setOnCheckedChangeListener
            }
            if (id == findViewById<RadioButton>(R.id.radio2).id) {
                if (weekPosition == 0) {
                    return@setOnCheckedChangeListener
                }
                weekPosition = 0
                clearWeekDayClickStatuas()
                radioClickChangeData()
                return@setOnCheckedChangeListener
            }
            if (id == findViewById<RadioButton>(R.id.radio3).id) {
                if (weekPosition == 1) {
                    return@setOnCheckedChangeListener
                }
                weekPosition = 1
                clearWeekDayClickStatuas()
                radioClickChangeData()
                return@setOnCheckedChangeListener
            }
            if (id == findViewById<RadioButton>(R.id.radio4).id) {
                if (weekPosition == 2) {
                    return@setOnCheckedChangeListener
                }
                weekPosition = 2
                clearWeekDayClickStatuas()
                radioClickChangeData()
                return@setOnCheckedChangeListener
            }
            if (id == findViewById<RadioButton>(R.id.radio5).id) {
                if (weekPosition == 3) {
                    return@setOnCheckedChangeListener
                }
                weekPosition = 3
                clearWeekDayClickStatuas()
                radioClickChangeData()
                return@setOnCheckedChangeListener
            }
            if (id == findViewById<RadioButton>(R.id.radio6).id) {
                if (weekPosition == 4) {
                    return@setOnCheckedChangeListener
                }
                weekPosition = 4
                clearWeekDayClickStatuas()
                radioClickChangeData()
                return@setOnCheckedChangeListener
            }
            if (id == findViewById<RadioButton>(R.id.radio7).id) {
                if (weekPosition == 5) {
                    return@setOnCheckedChangeListener
                }
                weekPosition = 5
                clearWeekDayClickStatuas()
                radioClickChangeData()
                return@setOnCheckedChangeListener
            }
        }
        // Clears the bars and slot list on screen first, then writes seven zeros into config and
        // sends it; unlike tongbu, an empty plan is sent here.
        findViewById<RelativeLayout>(R.id.delete_rl).setOnClickListener {
            setWeekDayData(arrayListOf(0L, 0L, 0L, 0L, 0L, 0L, 0L))
            timeAdapter?.setList(arrayListOf())
            config?.let {
                it.schedule = longArrayOf(0L, 0L, 0L, 0L, 0L, 0L, 0L)
            }
            camera?.setScheduleRecordingConfig(config, object :
                    ISdkCallback<ScheduleRecordConfig> {
                override fun onLoginError(errCode: Int) {
                    showMsg("设置失败")
                    getScheduleRecordingConfig()
                }

                override fun onError(errCode: Int) {
                    showMsg("设置失败")
                    getScheduleRecordingConfig()
                }

                override fun onSuccess(data: ScheduleRecordConfig) {
                    config = data
                    setView()
                }
            })
        }
        // The add screen edits the schedule itself; onActivityResult then refetches to pick up its
        // changes.
        findViewById<RelativeLayout>(R.id.add_rl).setOnClickListener {
            startActivityForResult(
                Intent(mContext, SdCardPlanAddActivity::class.java),
                Constant.ALARM__PLAN_ADD_REQUEST
            )

        }
        findViewById<RelativeLayout>(R.id.all_day_rl).setOnClickListener {
            config?.let {
                // The same constant is written into all seven days before sending; nothing happens
                // if config has not loaded yet.
                it.schedule = longArrayOf(
                    281474976710655L,
                    281474976710655L,
                    281474976710655L,
                    281474976710655L,
                    281474976710655L,
                    281474976710655L,
                    281474976710655L
                )
                recoverAllDayMotionDetect()
            }
        }
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            // Both branches run back navigation; the choice depends only on whether config has
            // loaded.
            config?.let {
                onBackPressed()
            } ?: super.onBackPressed()
        }
        // Tapping a bar checks a radio group child by position, which fires the checked-change
        // listener above and so switches the day. This assumes child 0 is radio1 (day 6) and
        // children 1..6 are radio2..radio7.
        findViewById<WeekDayLineView>(R.id.sunday_week).setWeekDayClick {
            findViewById<RadioGroup>(R.id.radio_group).check(
                findViewById<RadioGroup>(R.id.radio_group).getChildAt(
                    0
                ).id
            )
        }
        findViewById<WeekDayLineView>(R.id.monday_week).setWeekDayClick {
            findViewById<RadioGroup>(R.id.radio_group).check(
                findViewById<RadioGroup>(R.id.radio_group).getChildAt(
                    1
                ).id
            )
        }
        findViewById<WeekDayLineView>(R.id.tuesday_week).setWeekDayClick {
            findViewById<RadioGroup>(R.id.radio_group).check(
                findViewById<RadioGroup>(R.id.radio_group).getChildAt(
                    2
                ).id
            )
        }
        findViewById<WeekDayLineView>(R.id.wednesday_week).setWeekDayClick {
            findViewById<RadioGroup>(R.id.radio_group).check(
                findViewById<RadioGroup>(R.id.radio_group).getChildAt(
                    3
                ).id
            )
        }
        findViewById<WeekDayLineView>(R.id.thursday_week).setWeekDayClick {
            findViewById<RadioGroup>(R.id.radio_group).check(
                findViewById<RadioGroup>(R.id.radio_group).getChildAt(
                    4
                ).id
            )
        }
        findViewById<WeekDayLineView>(R.id.friday_week).setWeekDayClick {
            findViewById<RadioGroup>(R.id.radio_group).check(
                findViewById<RadioGroup>(R.id.radio_group).getChildAt(
                    5
                ).id
            )
        }
        findViewById<WeekDayLineView>(R.id.saturday_week).setWeekDayClick {
            findViewById<RadioGroup>(R.id.radio_group).check(
                findViewById<RadioGroup>(R.id.radio_group).getChildAt(
                    6
                ).id
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refetches for this request code whatever resultCode the add screen returned.
        when (requestCode) {
            Constant.ALARM__PLAN_ADD_REQUEST -> {
                getScheduleRecordingConfig()
            }
        }
    }

    /**
     * Sends config exactly as set by the all-day click, with the same success and failure handling
     * as the other senders.
     */
    private fun recoverAllDayMotionDetect() {
        camera?.setScheduleRecordingConfig(config, object :
                ISdkCallback<ScheduleRecordConfig> {
            override fun onLoginError(errCode: Int) {
                showMsg("设置失败")
                getScheduleRecordingConfig()
            }

            override fun onError(errCode: Int) {
                showMsg("设置失败")
                getScheduleRecordingConfig()
            }

            override fun onSuccess(data: ScheduleRecordConfig) {
                config = data
                setView()
            }
        })
    }

    /**
     * 格式化 each day click status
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
            0 -> {
                findViewById<WeekDayLineView>(R.id.monday_week).setCoverVisible(true)
            }
            1 -> {
                findViewById<WeekDayLineView>(R.id.tuesday_week).setCoverVisible(true)
            }
            2 -> {
                findViewById<WeekDayLineView>(R.id.wednesday_week).setCoverVisible(true)
            }
            3 -> {
                findViewById<WeekDayLineView>(R.id.thursday_week).setCoverVisible(true)
            }
            4 -> {
                findViewById<WeekDayLineView>(R.id.friday_week).setCoverVisible(true)
            }
            5 -> {
                findViewById<WeekDayLineView>(R.id.saturday_week).setCoverVisible(true)
            }
            6 -> {
                findViewById<WeekDayLineView>(R.id.sunday_week).setCoverVisible(true)
            }
        }
    }

    /**
     * 根据 config setView(refresh timeSlot)
     */
    fun setView() {
        config?.let { configTemp ->
            val oldScheduleArr = configTemp.schedule.asList()
            clearWeekDayClickStatuas()
            // An empty schedule is drawn as seven zeros because setWeekDayData reads indexes 0..6,
            // so a non-empty schedule must also have at least seven entries.
            if (oldScheduleArr.isEmpty()) {
                setWeekDayData(arrayListOf(0L, 0L, 0L, 0L, 0L, 0L, 0L))
            } else {
                setWeekDayData(ArrayList(oldScheduleArr))
            }
            refreshLine(configTemp.schedule.getOrElse(weekPosition) { 0L }, weekPosition)
        }
    }

    /**
     * Also sets weekPosition, so calling this with another position changes the selected day. The
     * decoded list alternates start and end, so [a, b, c, d] becomes rows (a, b) and (c, d).
     */
    private fun refreshLine(longNum: Long, position: Int) {
        weekPosition = position
        val timeSlotList = PlanTimeUtils.transformAlertPlanTime(longNum)
        val planList = ArrayList<MoveTimeSlotEntity>()

        for (index in 0 until timeSlotList.size step 2) {
            planList.add(MoveTimeSlotEntity(timeSlotList[index], timeSlotList[index + 1]))
        }
        timeAdapter?.setList(planList)
    }

    /**
     * Index 0 goes to monday_week through index 5 to saturday_week, and index 6 to sunday_week,
     * matching weekPosition.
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
     * 获取当前 备份计划
     */
    private fun getScheduleRecordingConfig() {
        // Every callback hides the loading indicator; on error the old config and screen stay as
        // they were.
        showLoading("SdCardPlanSettingActivity")
        camera?.getScheduleRecordingConfig(object :
                ISdkCallback<ScheduleRecordConfig> {
            override fun onLoginError(errCode: Int) {
                hideLoading()
            }

            override fun onError(errCode: Int) {
                hideLoading()
            }

            override fun onSuccess(data: ScheduleRecordConfig) {
                config = data
                hideLoading()
                setView()
            }
        })
    }

    private fun initAdapter() {
        timeAdapter =
            MovePlanTimeRapAdapter(R.layout.item_plan_time_line, ArrayList<MoveTimeSlotEntity>())
        findViewById<RecyclerView>(R.id.recycle_View).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_View).adapter = timeAdapter
        // Inflated but never attached to the adapter.
        val footView =
            layoutInflater.inflate(R.layout.footer_move_sense_plan_time_line, null, false)
        // Only these two child views report clicks: crop_layout opens the time editor and del_img
        // deletes the row.
        timeAdapter?.addChildClickViewIds(R.id.crop_layout, R.id.del_img)

        timeAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.crop_layout -> {
                    planTimeShow(position, adapter)
                }
                R.id.del_img -> {
                    // The row is removed before updateDeleteData, which rebuilds the day from the
                    // rows that remain.
                    timeAdapter?.removeAt(position)
                    timeAdapter?.notifyDataSetChanged()
                    updateDeleteData()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Rewrites only config.schedule[weekPosition] in place, from the adapter rows or 0L when none
     * are left, then sends the whole config. The index must exist in the schedule array.
     */
    private fun updateDeleteData() {
        if (timeAdapter!!.data.isEmpty()) {
            config!!.schedule[weekPosition] = 0L
        } else {
            // 现有队列
            val alertPlanTimeList = ArrayList<String>()

            timeAdapter!!.data.forEach {
                alertPlanTimeList.add(it.startPlace)
                alertPlanTimeList.add(it.endPlace)
            }
            val intArray = PlanTimeUtils.convertTimeRapToIntArray(*alertPlanTimeList.toTypedArray())
            val convertNewPlan = ArrayList<Int>()
            intArray.forEach { data ->
                convertNewPlan.add(data * 30)
            }
            val transform = PlanTimeUtils.transformLong(convertNewPlan.toIntArray())
            config!!.schedule[weekPosition] = transform
        }
        // The indicator shown here is hidden in every callback; on failure the refetch shows it
        // again.
        showLoading("SdCardPlanSettingActivity")
        camera?.setScheduleRecordingConfig(config, object :
                ISdkCallback<ScheduleRecordConfig> {
            override fun onLoginError(errCode: Int) {
                hideLoading()
                showMsg("设置失败")
                getScheduleRecordingConfig()
            }

            override fun onError(errCode: Int) {
                hideLoading()
                showMsg("设置失败")
                getScheduleRecordingConfig()
            }

            override fun onSuccess(data: ScheduleRecordConfig) {
                hideLoading()
                config = data
                setView()
            }
        })
    }

    /**
     * Opens the editor only if it is not already showing, recording the tapped row first. The
     * update listener is replaced on every call.
     */
    private fun planTimeShow(
        position: Int, adapter: BaseQuickAdapter<*, *>
    ) {
        if (!planTimeDialog.isAdded) {
            linePosition = position
            planTimeDialog.show(supportFragmentManager, "SdCardPlanSettingActivity")
            planTimeDialog.setMoveTimeSlotEntity(adapter.data[position] as MoveTimeSlotEntity)
        }
        planTimeDialog.setUpdateListener(object : UpdateListener {
            override fun update(moveTimeSlotEntity: MoveTimeSlotEntity) {
                // Replacing the row at linePosition is what lets tongbu's copy of the adapter rows
                // pick up the edited times.
                timeAdapter!!.setData(linePosition, moveTimeSlotEntity)
                timeAdapter!!.notifyDataSetChanged()
                tongbu(arrayListOf(weekPosition))
            }
        })
    }

}
