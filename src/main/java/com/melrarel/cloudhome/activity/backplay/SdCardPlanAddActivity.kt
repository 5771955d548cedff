/*
 * Lets the user build a list of time slots and pick weekdays, then merges those slots into the
 * camera's scheduled-recording configuration and writes it back. A sticky bus event supplies the
 * logged-in camera, which triggers adapter setup and a fetch of the current ScheduleRecordConfig
 * into recordConfig. Slots are edited through PlantimeRapDialog, whose result comes back over
 * another bus channel and lands at linePosition, while weekdays come back from
 * MoveSenseWeekDayRepeatActivity into repeatArray. Saving needs both lists filled and a loaded
 * recordConfig; tongbu then re-encodes every day's schedule and setScheduleRecordConfig sends it,
 * closing the screen on success.
 */
package com.melrarel.cloudhome.activity.backplay

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.melrarel.cloudhome.activity.sense.MoveSenseWeekDayRepeatActivity
import com.melrarel.cloudhome.adapter.operator.MovePlanTimeRapAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.dialog.EmptyPlanDialog
import com.melrarel.cloudhome.dialog.PlantimeRapDialog
import com.melrarel.cloudhome.entity.setting.MoveTimeSlotEntity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.utils.PlanTimeUtils
import com.melrarel.cloudhome.utils.StatusBarUtil

class SdCardPlanAddActivity:BaseActivity() {
    lateinit var timeAdapter: MovePlanTimeRapAdapter
    var camera:IvyCamera? = null
    /**
     * Holds the config fetched in initData; saving does nothing until it arrives, since tongbu
     * runs only inside recordConfig?.let.
     */
    private var recordConfig:ScheduleRecordConfig? = null
    /**
     * Day indexes chosen in the weekday picker; tongbu compares them against positions in the
     * schedule array, so each value must match an index of that array to take effect.
     */
    private var repeatArray = java.util.ArrayList<Int>()
    var emptyPlanDialog = EmptyPlanDialog()
    var planTimeDialog = PlantimeRapDialog()
    /**
     * Row the open time dialog is editing; planTimeShow sets it before the dialog shows, and it is
     * read when the dialog's result arrives on the bus.
     */
    private var linePosition: Int = 0
    private var isSuccess: Boolean = false

    override fun getlayoutId(): Int {
        return R.layout.activity_sd_card_plan_add
    }

    override fun initView(savedInstanceState: Bundle?) {
        val titleTv = findViewById<TextView>(R.id.title_tv)
        titleTv.text = "添加计划"

        initCamera()
        initClick()
    }

    private fun initClick() {
        val backIg = findViewById<ImageView>(R.id.back_img)
        backIg.setOnClickListener {
            onBackPressed()
        }

        val saveBt = findViewById<Button>(R.id.save_bt)
        // Checks run in order, weekdays first and then time slots, so with both empty only the
        // weekday message shows.
        saveBt.setOnClickListener {
            if (repeatArray.isEmpty()){
                showMsg("请添加重复天数")
            }else{
                val data = timeAdapter.data
                if (data.isEmpty()){
                    showMsg("请添加计划时间段")
                }else{
                    tongbu(repeatArray)
                }
            }
        }
    }

    /**
     * For each day, decodes its existing packed value to time strings, appends every adapter
     * slot's start and end only when that day's index is in postionArray, and packs the result
     * back; unselected days are re-encoded from their own values alone.
     */
    private fun tongbu(postionArray: ArrayList<Int>){
        var adapterData =  timeAdapter.data as java.util.ArrayList<MoveTimeSlotEntity>
        recordConfig?.let {
            val schedule = it.schedule
            val scheduleList:java.util.ArrayList<Long> = java.util.ArrayList()
            var timeRapArray = java.util.ArrayList<String>()
            for (i in 0 until schedule.size){
                //重置初始数组
                timeRapArray.clear()
                //转格式
                val weekDayArray = PlanTimeUtils.transformAlertPlanTime(schedule[i])
                timeRapArray.addAll(weekDayArray)
                // The day index i is checked here, before the inner loop reuses the name i for
                // each slot.
                if(postionArray.contains(i)){
                    for (i in adapterData){
                        timeRapArray.add(i.startPlace)
                        timeRapArray.add(i.endPlace)
                    }
                }
                //获取对应下标
                val array = PlanTimeUtils.convertTimeRapToIntArray(timeRapArray.toTypedArray())
                val arrayR = java.util.ArrayList<Int>()
                // Each index from convertTimeRapToIntArray is multiplied by 30 before packing, so
                // an index of 3 becomes 90.
                array.forEach {
                    arrayR.add(it * 30)
                }

                scheduleList.add(PlanTimeUtils.transformLong(arrayR.toIntArray()))
            }

            // The new schedule is written into recordConfig before the empty check, so an all-zero
            // result that is not sent still stays in the in-memory config.
            it.schedule = scheduleList.toLongArray()
           var isAllZero = true
           scheduleList.forEach {
               if (it != 0L){
                   isAllZero = false
               }
           }

            // If every day packs to 0L, nothing is sent to the camera; a toast and the empty-plan
            // dialog appear instead, with the isAdded check keeping the dialog from being shown
            // twice.
            if (isAllZero){
                showMsg("当前报警计划为空，设备无法报警。请设置侦测计划")
                if (!emptyPlanDialog.isAdded){
                    emptyPlanDialog.show(supportFragmentManager,"VoiceSensePlanAddActivity")
                }
                return
            }

            setScheduleRecordConfig(it)
        }
    }

    private fun setScheduleRecordConfig(audioDetect: ScheduleRecordConfig) {
        camera?.let {
            // Only success closes the screen; both error callbacks leave the user here with the
            // edits intact so they can save again.
            it.setScheduleRecordingConfig(audioDetect,object :ISdkCallback<ScheduleRecordConfig>{
                override fun onSuccess(p0: ScheduleRecordConfig?) {
                    finish()
                }

                override fun onError(p0: Int) {
                    showMsg("保存失败")
                }

                override fun onLoginError(p0: Int) {
                    showMsg("保存失败")
                }

            })
        }
    }

    private fun initData() {
        camera?.let {
            // The result arrives asynchronously and replaces recordConfig, so a save tapped before
            // it returns does nothing.
            it.getScheduleRecordingConfig(object :ISdkCallback<ScheduleRecordConfig>{
                override fun onSuccess(p0: ScheduleRecordConfig?) {
                    recordConfig = p0
                }

                override fun onError(p0: Int) {
                    showMsg("获取配置失败")
                }

                override fun onLoginError(p0: Int) {
                    showMsg("获取配置失败")
                }

            })
        }
    }

    private fun initCamera() {
        // Sticky observation delivers the last posted login message as soon as this screen starts
        // observing. Only a message with req 128 while camera is still null takes the camera from
        // the application cache and builds the adapter, so the adapter is created once; initData
        // runs for every message but does nothing until a camera is set.
        LiveEventBus.get("camera", CameraLoginSuccessMsg::class.java).observeSticky(this, Observer<CameraLoginSuccessMsg> {
            if (camera == null){
                if (it.req == 128){
                    isSuccess = true
                    camera = MyApplication.getInstance().getCache(it.msg) as IvyCamera
                    initAdapter()
                }
            }
            initData()
        })

        LiveEventBus.get("PlantimeRapDialog", MoveTimeSlotEntity::class.java).observe(
            this,
            Observer {
                // Replaces the row at linePosition with the dialog's edited entity; this uses
                // timeAdapter, which exists only after a qualifying login message.
                timeAdapter.setData(linePosition, it)
                timeAdapter.notifyDataSetChanged()
            })
    }

    private fun initAdapter() {
        timeAdapter = MovePlanTimeRapAdapter(R.layout.item_plan_time_line, java.util.ArrayList())
        findViewById<RecyclerView>(R.id.recycle_View).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_View).adapter = timeAdapter
        val footView = layoutInflater.inflate(R.layout.footer_move_plan_add_time, null, false)
        //点击添加空时间段
        footView.findViewById<LinearLayout>(R.id.add_ll).setOnClickListener {
            // A new slot starts as the full day, 00:00 to 24:00, and the dialog opens on it at
            // once; its index is size minus one because addData appends.
            timeAdapter.addData(MoveTimeSlotEntity("00:00","24:00"))
            planTimeShow(timeAdapter.data.size - 1, timeAdapter)
        }
        //点击重复
        footView.findViewById<LinearLayout>(R.id.repeat_ll).setOnClickListener {
            val data = timeAdapter.data
            if (data.isEmpty()){
                showMsg("暂无计划，无法重复")
            }else{
                // The picker's result is read in onActivityResult under
                // Constant.ALARM__PLAN_REPEAT.
                startActivityForResult(Intent(
                    mContext,
                    MoveSenseWeekDayRepeatActivity::class.java
                ),Constant.ALARM__PLAN_REPEAT)
            }

        }
        timeAdapter.addFooterView(footView)
        timeAdapter.run {
            addChildClickViewIds(R.id.startTv,R.id.delete_iv)
            setOnItemChildClickListener { adapter, view, position ->
                when(view.id){
                    R.id.startTv ->{
                        planTimeShow(position,adapter)
                    }
                    R.id.delete_iv ->{
                        // Removal changes only the adapter's list; the camera's schedule is
                        // untouched until the next save.
                        timeAdapter.removeAt(position)
                        timeAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker keeps the previous selection, while a confirmed one replaces it
        // entirely rather than merging with it.
        if (requestCode == Constant.ALARM__PLAN_REPEAT && resultCode == RESULT_OK){
            repeatArray.clear()
            repeatArray.addAll(data!!.getSerializableExtra("repeatArray") as ArrayList<Int>)
        }
    }

    private fun planTimeShow(position: Int,adapter :BaseQuickAdapter<*,*>) {
        // Guarded by isAdded, so a second tap while the dialog is open neither re-shows it nor
        // moves linePosition; the row's entity is handed over after show so the dialog starts from
        // that row's values.
        if (!planTimeDialog.isAdded){
            linePosition = position
            planTimeDialog.show(supportFragmentManager,"SdCardPlanAddActivity")
            val valEntity = adapter.data[position] as MoveTimeSlotEntity
            planTimeDialog.setMoveTimeSlotEntity(valEntity)
        }
    }
}
