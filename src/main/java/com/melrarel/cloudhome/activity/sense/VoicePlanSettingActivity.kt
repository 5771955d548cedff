/*
 * Shows and edits a seven-day audio-detection schedule for a camera. Each day is stored in the
 * device config as one Long and shown as a list of start/end time rows. A sticky "camera" event
 * supplies the camera from the application cache, builds both lists and loads the config from the
 * device. A horizontal list shows one entry per stored day, and both it and the radio group set
 * weekPosition, whose Long is decoded into rows. Row edits, removals, clear, all-day and save each
 * re-encode days into schedule and send the whole config back; on success the returned config
 * replaces devAudioDetect and setView redraws from it.
 */
package com.melrarel.cloudhome.activity.sense

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dordato.ipclibrary.model.DevAudioDetect
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.operator.MovePlanFormAdapter
import com.melrarel.cloudhome.adapter.operator.MovePlanTimeRapAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.dialog.EmptyPlanDialog
import com.melrarel.cloudhome.dialog.PlantimeRapDialog
import com.melrarel.cloudhome.entity.setting.MoveTimeSlotEntity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.utils.PlanTimeUtils
import kotlinx.android.synthetic.main.activity_voice_plan_setting.*

class VoicePlanSettingActivity : BaseActivity() {

    // Rows of the selected day as start/end pairs; every re-encode of that day reads from here, so
    // the rows must belong to weekPosition.
    private var timeAdapter: MovePlanTimeRapAdapter?=null
    // Holds one Long per stored day; clicking an entry selects that day.
    private var formAdapter: MovePlanFormAdapter?=null
    // Set once from the application cache on the first matching login event; every device read and
    // write is skipped while it is null.
    private var camera :IvyCamera?=null
    override fun initView(savedInstanceState: Bundle?) {
        var title_tv = findViewById<TextView>(R.id.title_tv)
        title_tv.setText("侦测计划")
        initCamera()
    }

    fun getCamera(): IvyCamera? {
        return camera
    }

    fun setCamera(camera: IvyCamera?) {
        this.camera = camera
    }

    private fun initCamera() {
        // Sticky, so a login event posted before this screen registered is still delivered.
        LiveEventBus.get("camera", CameraLoginSuccessMsg::class.javaObjectType)
            .observeSticky(this, object : Observer<CameraLoginSuccessMsg> {
                override fun onChanged(t: CameraLoginSuccessMsg?) {
                    // The camera and adapters are created only once; later events skip this block
                    // but still reach initData.
                    if (camera == null) {
                        // t is force-unwrapped; only an event whose req equals 128 supplies the
                        // camera, with msg used as the cache key.
                        if (t!!.req == 128) {
                            isSuccess = true
                            camera = MyApplication.getInstance().getCache(
                                t.msg
                            ) as IvyCamera
                            initAdapter()
                        }
                    }
                    // Runs on every event, even when no camera was set, so the config is re-read
                    // and the click listeners are set again, each set call replacing the previous
                    // listener.
                    initData()

                }
            })
        // Result of the time-range dialog: the edited row replaces the row at linePosition, which
        // planTimeShow stored before opening the dialog.
        LiveEventBus.get("PlantimeRapDialog", MoveTimeSlotEntity::class.javaObjectType)
            .observe(this, object : Observer<MoveTimeSlotEntity> {
                override fun onChanged(it: MoveTimeSlotEntity?) {

                    // timeAdapter is force-unwrapped, so this relies on the camera event having
                    // already built the adapters.
                    timeAdapter!!.setData(linePosition, it)

                    timeAdapter!!.notifyDataSetChanged()

                    // Only the current day is passed, so tongbu re-encodes every day but appends
                    // the edited row only to weekPosition.
                    var list = ArrayList<Int>()
                    list.add(weekPosition)
                    tongbu(
                        list

                    )
                }


            })
    }

    private var isSuccess = false

    fun getFormAdapter(): MovePlanFormAdapter? {
        return formAdapter
    }

    fun setFormAdapter(formAdapter: MovePlanFormAdapter?) {
        this.formAdapter = formAdapter
    }

    fun getTimeAdapter(): MovePlanTimeRapAdapter? {
        return timeAdapter
    }

    fun setTimeAdapter(timeAdapter: MovePlanTimeRapAdapter?) {
        this.timeAdapter = timeAdapter
    }

    fun getWeekPosition(): Int {
        return weekPosition
    }

    fun setWeekPosition(weekPosition: Int) {
        this.weekPosition = weekPosition
    }

    fun getLinePosition(): Int {
        return linePosition
    }

    fun setLinePosition(linePosition: Int) {
        this.linePosition = linePosition
    }

    fun getPlanTimeDialog(): PlantimeRapDialog {
        return planTimeDialog
    }

    fun setPlanTimeDialog(planTimeDialog: PlantimeRapDialog) {
        this.planTimeDialog = planTimeDialog
    }

    // Builds both lists; called only after the camera is known, so both adapters are null until
    // then.
    private fun initAdapter() {
        //时间段adapter
        timeAdapter = MovePlanTimeRapAdapter(
            R.layout.item_plan_time_line,
            ArrayList()
        )
        recycle_View.layoutManager = LinearLayoutManager(mContext)
        recycle_View.adapter = timeAdapter

        layoutInflater.inflate(R.layout.footer_move_sense_plan_time_line,null,false)
        timeAdapter?.addChildClickViewIds(R.id.add, R.id.remove)
        timeAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // add opens the range editor for that row; remove drops it locally and then writes
                // the shortened day to the device.
                when (view.id) {
                    R.id.add -> {
                        planTimeShow(position, adapter)
                    }
                    R.id.remove -> {
                        timeAdapter?.removeAt(position)
                        timeAdapter?.notifyDataSetChanged()

                        updateDeleteData()
                    }
                }
            }
        })

        formAdapter = MovePlanFormAdapter(R.layout.item_move_plan_period_time, ArrayList())
        plan_form_recycle.layoutManager = LinearLayoutManager(mContext,RecyclerView.HORIZONTAL,false)
        plan_form_recycle.adapter = formAdapter
        // A day click moves weekPosition and rebuilds the rows from that day's Long as held in
        // this list.
        formAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                formAdapter?.setCurrentPostion(position)
                weekPosition = position
                refreshLine(adapter.data.get(weekPosition) as Long,weekPosition)
            }
        })
    }

    // Re-encodes only the selected day from the remaining rows and sends the whole config; device
    // errors are ignored, so the lists keep the local edit.
    private fun updateDeleteData() {
        // Without a loaded config there is no schedule to write, so the removal stays local.
        if (devAudioDetect == null) return
        if (timeAdapter!!.data.isNullOrEmpty()) {
            // No rows left means the day becomes 0 directly rather than going through the encoder.
            devAudioDetect!!.schedule[weekPosition] = 0
        } else {
            // Rows flatten into start, end, start, end, the order passed to
            // convertTimeRapToIntArray.
            var list: ArrayList<String> = ArrayList()
            timeAdapter!!.data.forEach {
                list.add(it.startPlace)
                list.add(it.endPlace)

            }

            var planTime =
                PlanTimeUtils.convertTimeRapToIntArray(
                    list.toTypedArray()
                )
            var plantimeList = ArrayList<Int>()
            // Each converted value is multiplied by 30 before packing, so 3 becomes 90; tongbu and
            // rowsToSchedule apply the same factor.
            planTime.forEach {
                plantimeList.add(it * 30)
            }
            var time = PlanTimeUtils.transformLong(plantimeList.toIntArray())

            devAudioDetect!!.schedule[weekPosition] = time
        }
        camera?.setAudioDetectConfig(devAudioDetect, object : ISdkCallback<DevAudioDetect> {
            override fun onSuccess(p0: DevAudioDetect?) {
                // The device's reply replaces the local config, and setView redraws both lists
                // from it.
                devAudioDetect = p0
                setView()
            }

            override fun onError(p0: Int) {
            }

            override fun onLoginError(p0: Int) {
            }

        })
    }

    // Opens the range editor for one row unless the dialog is already added.
    private fun planTimeShow(position: Int, adapter: BaseQuickAdapter<*, *>) {
        if (planTimeDialog != null && !planTimeDialog!!.isAdded) {
            // Stored before showing so the dialog's result event, handled in initCamera, writes
            // back into this row.
            linePosition = position
            planTimeDialog?.show(supportFragmentManager, "MoveSensePlanSettingActivity")
            // The row is handed to the dialog after show is called.
            planTimeDialog?.setMoveTimeSlotEntity(adapter.data.get(position) as MoveTimeSlotEntity)

        }
    }

    fun getEmptyPlanDialog(): EmptyPlanDialog {
        return emptyPlanDialog
    }

    fun setEmptyPlanDialog(emptyPlanDialog: EmptyPlanDialog) {
        this.emptyPlanDialog = emptyPlanDialog
    }

    // Rebuilds every day's Long: the selected day from the current rows, the other days by
    // decoding and re-encoding their stored value, and each day listed in postionArray also gets
    // the row at linePosition appended.
    private fun tongbu(postionArray: ArrayList<Int>) {

        val list: ArrayList<MoveTimeSlotEntity>
        // Throws if linePosition is not a valid row index, so it must have been set by
        // planTimeShow for the current list.
        val line: MoveTimeSlotEntity =
           timeAdapter!!.data.get(linePosition)
        list = timeAdapter!!.data as ArrayList<MoveTimeSlotEntity>
        devAudioDetect?.apply {
            var oldDateList = schedule
            var listAll = ArrayList<Long>()
            val timeList: ArrayList<String> = ArrayList()
            // Runs over the stored schedule's length, not a fixed seven.
            for (index in 0 until oldDateList.size) {
                // timeList is reused for each day, so it is cleared before that day's pairs are
                // gathered.
                timeList.clear()
                if (index == weekPosition) {
                    list.forEach {
                        timeList.add(it.startPlace)
                        timeList.add(it.endPlace)
                    }
                } else {
                    timeList.addAll(
                        PlanTimeUtils.transformAlertPlanTime(
                            oldDateList[index]
                        )
                    )
                }
                // On the dialog path postionArray holds only weekPosition, so the edited row is
                // appended after the adapter's rows, which already include it.
                if (index in postionArray) {
                    timeList.add(line.startPlace)
                    timeList.add(line.endPlace)
                }
                var planTime2 =
                    PlanTimeUtils.convertTimeRapToIntArray(
                        timeList.toTypedArray()
                    )
                var plantimeList = ArrayList<Int>()
                planTime2.forEach {
                    plantimeList.add(it * 30)
                }
                var time = PlanTimeUtils.transformLong(plantimeList.toIntArray())
                listAll.add(
                    time
                )
            }
            // The new schedule is stored locally before the all-zero check, so the early return
            // below still leaves it in place.
            schedule = listAll.toLongArray()
            var isAllZero =
                listAll.find {
                    it != 0L
                } == null
            if (isAllZero) {
                // A plan with no time on any day is not sent from here; a message is shown, plus
                // the empty-plan dialog if it is not already added.
                showMsg("当前报警计划为空，设备无法报警。请设置侦测计划")
                if (null != emptyPlanDialog && !emptyPlanDialog.isAdded) {
                    emptyPlanDialog.show(supportFragmentManager, "emptyPlanDialog")
                }
                return
            }
            // A non-empty plan is redrawn first and then sent to the device.
            setView()
            setAudioDetectConfig(this)
        }

    }

    // Sends the config; on failure shows a message and re-reads the config from the device, whose
    // reply redraws the lists.
    private fun setAudioDetectConfig(it: DevAudioDetect?) {
        camera?.setAudioDetectConfig(it, object : ISdkCallback<DevAudioDetect> {
            override fun onSuccess(p0: DevAudioDetect?) {
                devAudioDetect = p0
                setView()

            }

            override fun onError(p0: Int) {
                showMsg("设置失败")
                getAudioDetectConfig()
            }

            override fun onLoginError(p0: Int) {
                showMsg("设置失败")
                getAudioDetectConfig()
            }

        })
    }


    /**
     * 刷新
     */
    private fun refreshLine(longNum :Long,position: Int) {
        // Sets the day and checks its radio button; if that changes the selection, the group's
        // listener also runs and rebuilds the rows from the stored schedule.
        weekPosition =position
        radio_group.check(radio_group.getChildAt(position).id)
        // Decoded values come back as start/end pairs and are read two at a time below; an odd
        // count would put planTime[i + 1] out of range. For example, four values give two rows,
        // from entries 0–1 and 2–3.
        val planTime = PlanTimeUtils.transformAlertPlanTime(
          longNum
        )
        val datas = ArrayList<MoveTimeSlotEntity>()
        for (i in planTime.indices step 2) {
            datas.add(MoveTimeSlotEntity(planTime[i], planTime[i + 1]))
        }
        timeAdapter?.setList(datas)

    }

    // Reads the config from the device, then attaches the click handlers; both run on each camera
    // event.
    private fun initData() {
        getAudioDetectConfig()
        initClick()
    }

    // Row of the selected day being edited in the range dialog; reset to 0 whenever the day radio
    // changes.
    private var linePosition = 0

    // Selected day, 0 to 6 from the radio group, used as the index into schedule and the day list.
    private var weekPosition: Int = 0
    // Created once and reused; planTimeShow checks isAdded so the dialog is not shown twice.
    private var planTimeDialog = PlantimeRapDialog()
    private var emptyPlanDialog = EmptyPlanDialog() // 侦测计划为空提示框
    private fun initClick() {
        // radio1 to radio7 map to days 0 to 6 in order; any other id leaves weekPosition
        // unchanged.
        radio_group.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                linePosition = 0
                if (checkedId == radio1.id) {
                    weekPosition = 0
                    formAdapter?.setCurrentPostion(0)
                    radioClickChangeData()

                } else if (checkedId == radio2.id) {
                    weekPosition = 1
                    formAdapter?.setCurrentPostion(1)
                    radioClickChangeData()

                } else if (checkedId == radio3.id) {
                    weekPosition = 2
                    formAdapter?.setCurrentPostion(2)
                    radioClickChangeData()

                } else if (checkedId == radio4.id) {
                    weekPosition = 3
                    formAdapter?.setCurrentPostion(3)
                    radioClickChangeData()

                } else if (checkedId == radio5.id) {
                    weekPosition = 4
                    formAdapter?.setCurrentPostion(4)
                    radioClickChangeData()

                } else if (checkedId == radio6.id) {
                    weekPosition = 5
                    formAdapter?.setCurrentPostion(5)
                    radioClickChangeData()

                } else if (checkedId == radio7.id) {
                    weekPosition = 6
                    formAdapter?.setCurrentPostion(6)
                    radioClickChangeData()

                }

            }


        })

        // Clears all seven days locally first, then sends; on failure a message is shown and the
        // device config is re-read.
        delete_rl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Seven zeros keep the day list at seven entries, so it can still be indexed by
                // weekPosition.
                formAdapter?.setList(arrayListOf(0L, 0L, 0L, 0L, 0L, 0L, 0L))
                timeAdapter?.setList(ArrayList())
                devAudioDetect?.apply { schedule = longArrayOf(0, 0, 0, 0, 0, 0, 0) }
                camera?.setAudioDetectConfig(devAudioDetect,
                    object : ISdkCallback<DevAudioDetect> {
                        override fun onSuccess(p0: DevAudioDetect?) {
                            devAudioDetect = p0
                            setView()

                        }

                        override fun onError(p0: Int) {
                            showMsg("设置失败")
                            getAudioDetectConfig()
                        }

                        override fun onLoginError(p0: Int) {
                            showMsg("设置失败")
                            getAudioDetectConfig()
                        }

                    })

            }
        })
        // The add screen's result code is not checked; any return with this request code reloads
        // the config.
        add_rl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivityForResult(
                    Intent(mContext, VoiceSensePlanAddActivity::class.java),
                    Constant.VOICE_SENSE_PLAN_ADD_REQUEST
                )
            }

        })
        // Overwrites every day with the all-day value and sends it; the lists redraw only when the
        // device confirms.
        all_day_rl.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                devAudioDetect?.apply {
                    // every half-hour slot of the day set, for all seven days
                    schedule = longArrayOf(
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


        })
        // Without a loaded config, the base back handling runs directly and skips the empty-plan
        // check in onBackPressed.
        back_img.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (devAudioDetect == null) {
                    super@VoicePlanSettingActivity.onBackPressed()
                } else {
                    onBackPressed()
                }
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.VOICE_SENSE_PLAN_ADD_REQUEST) {
            getAudioDetectConfig()
        }
    }

    // Leaving with an all-zero plan is not allowed: the all-day plan is sent instead, and the
    // screen closes once the device answers. A failure is reported first.
    override fun onBackPressed() {
        if (devAudioDetect == null) {
            super.onBackPressed()
            return
        }
        // schedule is force-unwrapped; devAudioDetect is non-null here because of the check above.
        var isAllZero = devAudioDetect?.schedule!!.find {
            it != 0L
        } == null
        if (isAllZero) {
            showMsg("当前报警计划为空，设备无法报警。请设置侦测计划")
            devAudioDetect?.apply { schedule = longArrayOf( 281474976710655L,
                281474976710655L,
                281474976710655L,
                281474976710655L,
                281474976710655L,
                281474976710655L,
                281474976710655L) }
            // Every callback closes the screen; if camera is null, no request is made and the
            // screen stays open.
            camera?.setAudioDetectConfig(devAudioDetect,
                object : ISdkCallback<DevAudioDetect> {
                    override fun onSuccess(p0: DevAudioDetect?) {
                        devAudioDetect = p0
                        finish()
                    }

                    override fun onError(p0: Int) {
                        showMsg("设置失败")
                        finish()
                    }

                    override fun onLoginError(p0: Int) {
                        showMsg("设置失败")
                        finish()
                    }

                })
            return
        }
        super.onBackPressed()
    }

    /**
     * 设置侦测计划为全天
     */
    private fun recoverAllDayMotionDetect() {
        // Sends the config as set by all_day_rl; failures are silent and the lists keep their
        // earlier content.
        camera?.setAudioDetectConfig(devAudioDetect, object : ISdkCallback<DevAudioDetect> {
            override fun onSuccess(p0: DevAudioDetect?) {
                devAudioDetect = p0
                setView()

            }

            override fun onError(p0: Int) {
            }

            override fun onLoginError(p0: Int) {
            }

        })
    }

    // Rebuilds the rows for the newly chosen day. An empty day list means no config has been drawn
    // yet, so the day shows no rows; otherwise the stored Long is decoded if a config is loaded.
    private fun radioClickChangeData() {
        val schedule = devAudioDetect?.schedule
        if (formAdapter?.data.isNullOrEmpty()) {
            refreshLine(0L,weekPosition)

        } else {
            if (schedule != null) {
                refreshLine(schedule[weekPosition],weekPosition)
            }

        }

    }

    fun getDevAudioDetect(): DevAudioDetect? {
        return devAudioDetect
    }

    fun setDevAudioDetect(devAudioDetect: DevAudioDetect?) {
        this.devAudioDetect = devAudioDetect
    }

    private var devAudioDetect: DevAudioDetect? = null
    // A null reply still replaces devAudioDetect but causes no redraw; errors are ignored.
    private fun getAudioDetectConfig() {
        camera?.getAudioDetectConfig(object :
            ISdkCallback<DevAudioDetect> {
            override fun onSuccess(p0: DevAudioDetect?) {
                devAudioDetect = p0
                if (null != devAudioDetect) {
                    setView()
                }
            }

            override fun onError(p0: Int) {
            }

            override fun onLoginError(p0: Int) {
            }

        })
    }

    // Redraws all days into formAdapter, then the selected day's rows; schedule must have an entry
    // at weekPosition. It does nothing while no config is loaded.
    internal fun setView() {
        var dataList: List<Long>? =null
        devAudioDetect?.apply {
            dataList = schedule.asList()

            formAdapter?.setList(dataList)
            refreshLine(dataList!![weekPosition]
                ,weekPosition)

        }

    }
    // Writes the current rows into the selected day and sends the whole config; unlike tongbu, it
    // makes no empty-plan check.
    fun savePlan(view: View) {
        devAudioDetect?.apply {
            schedule[weekPosition] = rowsToSchedule()
            setAudioDetectConfig(this)
        }
    }
    // Encodes the current rows as one day's Long, the same way updateDeleteData does; no rows
    // gives 0L.
    private fun rowsToSchedule(): Long {
        val list = ArrayList<String>()
        timeAdapter?.data?.forEach {
            list.add(it.startPlace)
            list.add(it.endPlace)
        }
        if (list.isEmpty()) return 0L
        val plantimeList = ArrayList<Int>()
        PlanTimeUtils.convertTimeRapToIntArray(list.toTypedArray()).forEach {
            plantimeList.add(it * 30)
        }
        return PlanTimeUtils.transformLong(plantimeList.toIntArray())
    }
    // Appends a whole-day row locally, only once a camera is set and only while fewer than 25 rows
    // exist, so the list stops at 25. Nothing is sent from here.
    fun addPlan(view: View) {
        camera?.apply {
            if (timeAdapter!!.data.size < 25){
                timeAdapter!!.addData(MoveTimeSlotEntity("00:00",
                    "24:00"
                ))
            }
        }

    }
    override fun getlayoutId(): Int {
        return R.layout.activity_voice_plan_setting
    }
}
