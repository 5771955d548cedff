/*
 * Builds an audio-detection schedule for a camera and writes it to the device. When the sticky
 * "camera" message arrives, it takes the camera from the application cache, sets up the time-slot
 * list and fetches the current audio-detect config. Time slots are edited through
 * PlantimeRapDialog, whose result comes back on the "PlantimeRapDialog" bus into the row stored in
 * linePosition. Repeat days come back from MoveSenseWeekDayRepeatActivity as day indices. On save,
 * tongbu merges the slots into each chosen day of the fetched schedule and sends the result, and
 * the screen closes once the device accepts it.
 */
package com.melrarel.cloudhome.activity.sense

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dordato.ipclibrary.model.DevAudioDetect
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
import kotlinx.android.synthetic.main.activity_voice_sense_plan_add.*

class VoiceSensePlanAddActivity : BaseActivity() {
    var camera: IvyCamera? = null
    private var devAudioDetect: DevAudioDetect? = null
    private var isSuccess = false
    // Index of the row that PlantimeRapDialog is editing; planTimeShow sets it before the dialog
    // opens, and the bus observer writes the dialog's result back into that row.
    private var linePosition = 0
    // Created only in initAdapter, which runs after a login message with req 128.
    lateinit var timeAdapter: MovePlanTimeRapAdapter
    var emptyPlanDialog: EmptyPlanDialog = EmptyPlanDialog()
    var planTimeDialog: PlantimeRapDialog = PlantimeRapDialog()


    override fun getlayoutId(): Int {
        return R.layout.activity_voice_sense_plan_add
    }

    override fun initView(savedInstanceState: Bundle?) {
        title_tv.text = "添加计划"

        initCamera()

        initClick()
    }

    private fun initCamera() {
        LiveEventBus.get("camera", CameraLoginSuccessMsg::class.java).observeSticky(
            this
        ) { cameraLoginSuccessMsg: CameraLoginSuccessMsg ->
            if (camera == null) {
                // The camera is taken from the cache only for req 128, and the camera == null
                // check means only the first such message sets it.
                if (cameraLoginSuccessMsg.req == 128) {
                    isSuccess = true
                    camera = MyApplication
                        .getInstance().getCache(cameraLoginSuccessMsg.msg) as IvyCamera
                    initAdapter()
                }
            }
            // Runs on every delivered message, not just the first, and fetches the config whenever
            // a camera is set.
            initData()
        }

        LiveEventBus.get("PlantimeRapDialog", MoveTimeSlotEntity::class.java).observe(
            this
        )
        { moveTimeSlotEntity: MoveTimeSlotEntity ->
            timeAdapter!!.setData(linePosition, moveTimeSlotEntity)
            timeAdapter!!.notifyDataSetChanged()

        }
    }


    private fun initData() {
        if (camera != null) {
            // The call is asynchronous, and devAudioDetect stays null until onSuccess runs, so a
            // save before then does nothing.
            camera!!.getAudioDetectConfig(object : ISdkCallback<DevAudioDetect> {
                override fun onSuccess(audioDetect: DevAudioDetect) {
                    devAudioDetect = audioDetect
                }

                // Errors leave devAudioDetect null and show a message.
                override fun onLoginError(errCode: Int) {
                    showMsg("获取配置失败")
                }
                override fun onError(errCode: Int) {
                    showMsg("获取配置失败")
                }
            })
        }

    }

    private fun initClick() {
        back_img.setOnClickListener(View.OnClickListener { v: View? -> onBackPressed() })

        save_bt.setOnClickListener(View.OnClickListener {
            // Repeat days are checked before time slots, so with both missing only the repeat-days
            // message is shown.
            if (repeatArray.isEmpty()) {
                showMsg("请添加重复天数")
                return@OnClickListener
            }
            if (timeAdapter.data.isEmpty()) {
                showMsg("请添加计划时间段")
                return@OnClickListener
            }
            tongbu(repeatArray)


        })
    }

    private fun tongbu(postionArray: ArrayList<Int>) {

        // Copies the adapter's rows so that later list changes cannot alter the slots being
        // merged.
        val list = ArrayList(timeAdapter!!.data)
        // With no config loaded, the save click ends here with no message.
        if (devAudioDetect != null) {

            val currentTimes = devAudioDetect!!.schedule//当前周日日程
            val transferTimes = ArrayList<Long>()//转为long
            val childTimes = ArrayList<String>()//时间段
            // Each index of the schedule is one day; childTimes is cleared for each day, so one
            // day's slots never carry into the next.
            for (i in currentTimes.indices) {
                childTimes.clear()
                childTimes.addAll(PlanTimeUtils.transformAlertPlanTime(currentTimes[i]))
                // Only days whose index was chosen in the repeat screen get the new start/end
                // pairs appended to their existing slots.
                if (postionArray.contains(i)) {
                    for (entity in list) {
                        childTimes.add(entity.startPlace)
                        childTimes.add(entity.endPlace)
                    }
                }
                val childArray = PlanTimeUtils.convertTimeRapToIntArray(childTimes.toTypedArray())
                val childArrayList = ArrayList<Int>()
                for (ch in childArray) {
                    // Each value from convertTimeRapToIntArray is scaled by 30 before it is packed
                    // into a Long, so a value of 3 becomes 90.
                    childArrayList.add(ch * 30)
                }
                transferTimes.add(PlanTimeUtils.transformLong(childArrayList.toIntArray()))
            }
            // The fetched config's schedule is replaced before the empty check, so it holds the
            // merged days even when nothing is sent.
            devAudioDetect!!.schedule = transferTimes.toLongArray()

            // flag stays true only if every day's packed value is 0; for example, days of [0, 0,
            // 0] show the empty-plan dialog and send nothing.
            var flag = true
            for (id in transferTimes) {
                if (id != 0L) {
                    flag = false
                }
            }

            if (flag) {
                showMsg("当前报警计划为空，设备无法报警。请设置侦测计划")
                // The isAdded check keeps the dialog from being shown a second time while it is
                // already on screen.
                if (emptyPlanDialog != null && !emptyPlanDialog!!.isAdded) {
                    emptyPlanDialog!!.show(supportFragmentManager, "VoiceSensePlanAddActivity")
                }
                return
            }
            setMotionDetectConfig(devAudioDetect!!)

        }
    }

    private fun setMotionDetectConfig(extentDevAudioDetect: DevAudioDetect) {
        if (camera != null) {
            camera!!.setAudioDetectConfig(
                extentDevAudioDetect,
                object : ISdkCallback<DevAudioDetect> {
                    // The screen closes only after the device accepts the config; an error
                    // leaves it open with a message.
                    override fun onSuccess(data: DevAudioDetect) {
                        finish()
                    }

                    override fun onError(errCode: Int) {
                        showMsg("保存失败")
                    }

                    override fun onLoginError(errCode: Int) {
                        showMsg("保存失败")
                    }
                })
        }
    }

    private fun initAdapter() {
        timeAdapter = MovePlanTimeRapAdapter(R.layout.item_plan_time_line, ArrayList())
        recycle_View.layoutManager = LinearLayoutManager(mContext)
        recycle_View.adapter = timeAdapter
        val headFooter = layoutInflater.inflate(R.layout.footer_move_plan_add_time, null, false)
        //添加报警时间段
        headFooter.findViewById<LinearLayout>(R.id.add_ll).setOnClickListener(View.OnClickListener {
            // Each new slot starts as 00:00–24:00, and the time dialog then opens for it at the
            // last index.
            timeAdapter.addData(
                MoveTimeSlotEntity(
                    "00:00",
                    "24:00"
                )
            )
            planTimeShow(timeAdapter.data.size - 1, timeAdapter)
        })
        //添加重复日期
        headFooter.findViewById<LinearLayout>(R.id.repeat_ll)
            .setOnClickListener(View.OnClickListener {
                // The repeat screen opens only when at least one slot exists.
                if (timeAdapter.data.isEmpty()) {
                    showMsg("暂无计划，无法重复")
                } else {
                    // The result returns through onActivityResult under the same request code.
                    startActivityForResult(Intent(mContext, MoveSenseWeekDayRepeatActivity::class.java), Constant.VOICE_SENSE_PLAN_REPEAT)
                }
            })
        timeAdapter.addFooterView(headFooter)


        timeAdapter.addChildClickViewIds(R.id.time_txt, R.id.delete_img)
        timeAdapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            when (view.id) {
                R.id.delete_img -> {
                    // Deleting a row removes it from the adapter data that tongbu later reads.
                    timeAdapter.removeAt(position)
                    timeAdapter.notifyDataSetChanged()
                }
                R.id.time_txt -> {
                    planTimeShow(position, adapter)
                }
            }
        }

    }

    private fun planTimeShow(
        position: Int,
        adapter: BaseQuickAdapter<*, *>
    ) {
        // If the dialog is already shown, the tap is ignored and linePosition keeps the earlier
        // row.
        if (planTimeDialog != null && !planTimeDialog!!.isAdded) {
            linePosition = position
            planTimeDialog!!.show(supportFragmentManager, "VoiceSensePlanAddActivity")
            val moveTimeSlotEntity = adapter.data[position] as MoveTimeSlotEntity
            planTimeDialog!!.setMoveTimeSlotEntity(moveTimeSlotEntity)
        }
    }
    // Day indices returned by the repeat screen; tongbu compares them against schedule indices.
    private var repeatArray = ArrayList<Int>()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Constant.VOICE_SENSE_PLAN_REPEAT -> if (resultCode == Activity.RESULT_OK) {
                // Each new result replaces the earlier selection instead of adding to it.
                repeatArray.clear()
                repeatArray.addAll(data!!.getSerializableExtra("repeatArray") as ArrayList<Int>)
            }
        }
    }
}
