/*
 * Lets the user build a list of motion-detection time slots and pick repeat days, then merges
 * those slots into the camera's existing motion-detection schedule and writes it back. The camera
 * arrives through a sticky "camera" bus message, which builds the slot list and fetches the
 * current config into devMotionDetect. Slot edits come back from PlantimeRapDialog through its own
 * bus event and land on the row stored in linePosition. Repeat days come from
 * MoveSenseWeekDayRepeatActivity through onActivityResult. Saving needs the fetched config, at
 * least one repeat day and at least one slot.
 */
package com.melrarel.cloudhome.activity.sense

import android.app.Activity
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
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dordato.ipclibrary.model.DevMotionDetect
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.operator.MovePlanTimeRapAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.dialog.EmptyPlanDialog
import com.melrarel.cloudhome.dialog.PlantimeRapDialog
import com.melrarel.cloudhome.entity.setting.MoveTimeSlotEntity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.utils.PlanTimeUtils
import com.melrarel.cloudhome.utils.StatusBarUtil

/**
 * 移动侦测 编辑 添加 计划模块
 */
class MoveSensePlanAddActivity : BaseActivity() {

    /**
     * Set once, from the first sticky message whose req is 128; later messages never replace it.
     */
    var camera: IvyCamera? = null

    private var isSuccess = false
    lateinit var timeAdapter: MovePlanTimeRapAdapter
    /**
     * Row index being edited in planTimeShow's dialog; read when that dialog posts its result on
     * the bus.
     */
    private var linePosition = 0
    var emptyPlanDialog = EmptyPlanDialog()

    //重复时间段
    private var repeatArray: ArrayList<Int> = ArrayList()

    override fun getlayoutId(): Int {
        return R.layout.activity_move_sense_plan_add
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = "添加计划"
        initCamera()
        initClick()
    }

    /**
     * One dialog instance is reused for every row; its isAdded check keeps it from being shown
     * twice.
     */
    var planTimeDialog = PlantimeRapDialog()

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    private fun initCamera() {
        // observeSticky also delivers a message posted before this activity subscribed, so a
        // camera logged in earlier is still picked up.
        LiveEventBus
            .get<CameraLoginSuccessMsg>("camera", CameraLoginSuccessMsg::class.java)
            .observeSticky(this, object : Observer<CameraLoginSuccessMsg> {
                override fun onChanged(msg: CameraLoginSuccessMsg?) {
                    // The adapter is built only for the first matching message, but initData runs
                    // on every message and refetches the config each time.
                    if (camera == null) {
                        if (msg!!.req == 128) {
                            isSuccess = true
                            camera = MyApplication.getInstance().getCache(msg.msg) as IvyCamera
                            initAdapter()
                        }
                    }
                    initData()
                }
            })
        LiveEventBus
            .get<MoveTimeSlotEntity>("PlantimeRapDialog", MoveTimeSlotEntity::class.java)
            .observe(this, object : Observer<MoveTimeSlotEntity?> {
                override fun onChanged(entity: MoveTimeSlotEntity?) {
                    // The edited entity replaces the row at linePosition.
                    timeAdapter.setData(linePosition, entity!!)
                    timeAdapter.notifyDataSetChanged()
                }
            })
    }

    private fun initData() {
        // If this fails, a message is shown, devMotionDetect stays null and saving does nothing.
        camera?.getMotionDetectConfig(object : ISdkCallback<DevMotionDetect> {
            override fun onSuccess(status: DevMotionDetect?) {
                devMotionDetect = status
            }

            override fun onError(p0: Int) {
                showMsg("获取侦测计划失败")
            }

            override fun onLoginError(p0: Int) {
                showMsg("获取侦测计划失败")
            }
        })
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        // repeatArray is filled only by onActivityResult, so the repeat picker must return before
        // saving can proceed.
        findViewById<Button>(R.id.save_bt).setOnClickListener {
            if (repeatArray.isEmpty()) {
                showMsg("请添加重复天数")
            } else {
                val data: MutableList<MoveTimeSlotEntity> = timeAdapter.data
                if (data.isEmpty()) {
                    showMsg("请添加计划时间段")
                } else {
                    tongbu(repeatArray)
                }
            }

        }
    }

    private var devMotionDetect: DevMotionDetect? = null
    /**
     * Rebuilds every day of the schedule. Each day's packed Long is turned back into start/end
     * strings, and the new slots are appended only on day indices listed in postionArray. The
     * result is converted to ints, multiplied by 30 and packed again. Example: with postionArray
     * [0, 2] and one slot, days 0 and 2 each gain one start/end pair, and every other day is
     * rebuilt from its own old value alone.
     */
    private fun tongbu(postionArray: ArrayList<Int>) {
        //添加的时间段
        val list: MutableList<MoveTimeSlotEntity> = timeAdapter.data
        // Returns silently when the config fetch has not succeeded.
        val motionDetect = devMotionDetect ?: return
        val schedule = motionDetect.schedule
        val scheduleList: MutableList<Long> = ArrayList()
        val  timeRapByDay= mutableListOf<String>()
        for (i in schedule.indices) {
            //对原来重复时间
            timeRapByDay.clear()
            timeRapByDay.addAll(PlanTimeUtils.transformAlertPlanTime(schedule[i])!!)
            //重复的时间段
            if (postionArray.contains(i)) {
                for (entity in list) {
                    timeRapByDay.add(entity.startPlace)
                    timeRapByDay.add(entity.endPlace)
                }
            }
            //时间段转换为整数数组后乘以30
            val timeSlotArray: ArrayList<Int> = PlanTimeUtils
                .convertTimeRapToIntArray(timeRapByDay.toTypedArray())
            val array = mutableListOf<Int>()
            for (value in timeSlotArray) {
                array.add(value * 30)
            }
            val arapTimeRap = PlanTimeUtils.transformLong(array.toIntArray())
            scheduleList.add(arapTimeRap)
        }
        motionDetect.schedule = scheduleList.toLongArray()
        //判断是否有数据
        var planTimeIsEmpty = true
        for (l in scheduleList) {
            if (l != 0L) planTimeIsEmpty = false
        }
        if (planTimeIsEmpty) {
            showMsg("当前报警计划为空，设备无法报警。请设置侦测计划")
            if (!emptyPlanDialog.isAdded) {
                emptyPlanDialog.show(
                    supportFragmentManager,
                    MoveSensePlanAddActivity::class.java.simpleName
                )
            }
            return
        }
        // A successful write closes the activity. A failure leaves it open, so the user can save
        // again.
        setMotionDetectConfig(motionDetect)
    }

    /**
     * 设置动侦计划编辑
     */
    private fun setMotionDetectConfig(motionDetect: DevMotionDetect) {
        camera?.setMotionDetectConfig(motionDetect, object : ISdkCallback<DevMotionDetect> {
            override fun onSuccess(status: DevMotionDetect?) {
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

    private fun initAdapter() {
        // The adapter starts empty; rows are added only through the footer's add button.
        timeAdapter = MovePlanTimeRapAdapter(R.layout.item_plan_time_line, ArrayList())
        findViewById<RecyclerView>(R.id.recycle_View).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_View).adapter = timeAdapter
        val footerView = layoutInflater.inflate(R.layout.footer_move_plan_add_time, null, false)
        footerView.findViewById<LinearLayout>(R.id.add_ll).setOnClickListener {
            // A new row defaults to the whole day, and the time dialog opens on it right away.
            timeAdapter.addData(MoveTimeSlotEntity("00:00", "24:00"))
            planTimeShow(timeAdapter.data.size - 1, timeAdapter)
        }
        footerView.findViewById<LinearLayout>(R.id.repeat_ll).setOnClickListener {
            val entityList: MutableList<MoveTimeSlotEntity> = timeAdapter.data
            if (entityList.isEmpty()) {
                showMsg("暂无计划，无法重复")
            } else {
                // The repeat picker opens only once at least one slot exists.
                startActivityForResult(
                    Intent(mContext, MoveSenseWeekDayRepeatActivity::class.java),
                    Constant.MOVE_SENSE_PLAN_REPEAT
                )
            }
        }
        timeAdapter.addFooterView(footerView)
        // Only these registered child views trigger the child click listener below.
        timeAdapter.addChildClickViewIds(R.id.time_tv, R.id.delete_iv)
        timeAdapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            when (view.id) {
                R.id.time_tv -> {
                    planTimeShow(position, adapter)
                }
                R.id.delete_iv -> {
                    timeAdapter.removeAt(position)
                    timeAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 显示计划时间段
     * @param position Int
     * @param adapter BaseQuickAdapter<*, *>
     */
    private fun planTimeShow(position: Int, adapter: BaseQuickAdapter<*, *>) {
        // If the dialog is already showing, the click is ignored and linePosition keeps its
        // earlier value.
        if (!planTimeDialog.isAdded) {
            linePosition = position
            planTimeDialog.show(
                supportFragmentManager,
                MoveSensePlanAddActivity::class.java.simpleName
            )
            // The entity is handed to the dialog after show. Edits come back through the bus, not
            // as a return value.
            val temp = adapter.data[position] as MoveTimeSlotEntity
            planTimeDialog.setMoveTimeSlotEntity(temp)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other requests and cancelled results are ignored. An accepted result replaces the
        // previous days entirely instead of merging with them.
        if (requestCode == Constant.MOVE_SENSE_PLAN_REPEAT && resultCode == Activity.RESULT_OK) {
            repeatArray.clear()
            repeatArray.addAll(data!!.getSerializableExtra("repeatArray") as ArrayList<Int>)
        }
    }
}
