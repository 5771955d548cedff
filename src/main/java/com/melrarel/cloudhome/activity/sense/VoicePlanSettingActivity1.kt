/*
 * Edits a camera's weekly audio-detection schedule, which is a seven-slot long array in
 * DevAudioDetect: indices 0–5 hold Monday–Saturday and 6 holds Sunday. The schedule is shown as
 * seven WeekDayLineView charts plus a list of start/end slots for the selected day. The camera
 * arrives through a sticky event, after which the config is fetched and setView redraws the charts
 * and the list from devAudioDetect. Each edit (dialog change, row delete, clear, all-day) first
 * rewrites devAudioDetect.schedule locally and then sends it with setAudioDetectConfig; a success
 * replaces devAudioDetect with the camera's reply and redraws. weekPosition ties the radio
 * buttons, the chart highlight and the list to one schedule index.
 */
package com.melrarel.cloudhome.activity.sense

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
import com.dordato.ipclibrary.model.DevAudioDetect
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

class VoicePlanSettingActivity1 : BaseActivity() {

    /**
     * Holds the selected day's slots. It is created only when initCamera obtains a camera, and
     * tongbu and updateDeleteData dereference it with !!, so they depend on that having happened.
     */
    var timeAdapter: MovePlanTimeRapAdapter? = null
    /**
     * Index of the row being edited in timeAdapter. planTimeShow sets it, a day change resets it
     * to 0, and tongbu and the dialog's update callback read it.
     */
    var linePosition = 0
    /**
     * One dialog instance is reused for every row; the isAdded check in planTimeShow keeps it from
     * being shown twice.
     */
    var planTimeDialog = PlantimeRapDialog()
    var emptyPlanDialog = EmptyPlanDialog()
    /**
     * Schedule index of the shown day: 0–5 for Monday–Saturday and 6 for Sunday, matching
     * setWeekDayData. It starts at 6, the value the radio1 branch sets.
     */
    var weekPosition: Int = 6
    /**
     * Local copy of the camera config. It is mutated in place before each send and replaced by the
     * object returned in each successful callback.
     */
    var devAudioDetect: DevAudioDetect? = null
    /**
     * Set once, from the application cache, by the first qualifying login event in initCamera.
     */
    var camera:IvyCamera? =null
    private var isSuccess = false

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = "侦测计划"
        initCamera()
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_voice_plan_setting1
    }

    /**
     * Runs on every event initCamera receives, so the listeners are set again each time, and the
     * config is fetched whenever a camera is held.
     */
    private fun initData() {
        getAudioDetectConfig()
        initClick()
    }

    /**
     * Rebuilds only the list for weekPosition; the seven charts are not redrawn here.
     */
    private fun radioClickChangeData(){
        if(devAudioDetect != null){
            refreshLine(devAudioDetect!!.schedule[weekPosition],weekPosition)
        }
    }

    private fun initClick() {
        //一周单独一天时间计划点击
        findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { group, checkedId ->
            linePosition =0
            // Each branch returns early when its day is already selected, so re-checking the
            // current button, as a chart tap can do, changes nothing. radio1 maps to Sunday (6)
            // and radio2–radio7 map to Monday–Saturday (0–5).
            when (checkedId) {
                findViewById<RadioButton>(R.id.radio1).id -> {
                    if (weekPosition == 6) {
                        return@setOnCheckedChangeListener
                    }
                    weekPosition = 6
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
        //清空计划，
        findViewById<RelativeLayout>(R.id.delete_rl).setOnClickListener {
            // The chart and list are cleared before the camera answers; on success setView redraws
            // from the camera's reply, on a failure from the plan kept before clearing.
            val oldSchedule = devAudioDetect?.schedule
            // Seven zeros are passed because setWeekDayData reads indices 0 to 6.
            setWeekDayData(arrayListOf(0L, 0L, 0L, 0L, 0L, 0L, 0L))
            timeAdapter?.setList(ArrayList())
            // The zeroed week is what gets sent. If the user leaves while it is still in place,
            // onBackPressed's empty-plan path handles it.
            devAudioDetect?.schedule= longArrayOf(0,0,0,0,0,0,0)
            camera?.setAudioDetectConfig(devAudioDetect,object :ISdkCallback<DevAudioDetect>{
                override fun onSuccess(p0: DevAudioDetect?) {
                    devAudioDetect = p0
                    setView()
                }

                override fun onError(p0: Int) {
                    if (oldSchedule != null) devAudioDetect?.schedule = oldSchedule
                    setView()
                }

                override fun onLoginError(p0: Int) {
                    if (oldSchedule != null) devAudioDetect?.schedule = oldSchedule
                    setView()
                }
            })
        }
        //添加每周一天时间计划
        findViewById<RelativeLayout>(R.id.add_rl).setOnClickListener {
            // Whatever the result code, onActivityResult refetches the config when this request
            // returns.
            startActivityForResult(Intent(mContext,VoiceSensePlanAddActivity::class.java),Constant.VOICE_SENSE_PLAN_ADD_REQUEST)
        }
        //设为全天侦测
        findViewById<RelativeLayout>(R.id.all_day_rl).setOnClickListener {
            if(devAudioDetect != null){
                // Writes the same value into all seven slots, the value onBackPressed also writes
                // for all-day detection. It is set locally first and then sent.
                devAudioDetect!!.schedule= longArrayOf(281474976710655,281474976710655,281474976710655,281474976710655,281474976710655,281474976710655,281474976710655)
                recoverAllDayMotionDetect()
            }
        }
        //返回
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            // Only with a loaded config does the overridden onBackPressed run its empty-plan
            // check; otherwise the base behaviour closes the screen at once.
            if(devAudioDetect != null){
                onBackPressed()
            }else{
                super.onBackPressed()
            }
        }
        //该周侦测计划点击
        findViewById<WeekDayLineView>(R.id.sunday_week).setWeekDayClick(object :WeekDayLineView.WeekDayClick{
            override fun click() {
                findViewById<RadioGroup>(R.id.radio_group).check(findViewById<RadioGroup>(R.id.radio_group).getChildAt(0).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.monday_week).setWeekDayClick(object :WeekDayLineView.WeekDayClick{
            override fun click() {
                findViewById<RadioGroup>(R.id.radio_group).check(findViewById<RadioGroup>(R.id.radio_group).getChildAt(1).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.tuesday_week).setWeekDayClick(object :WeekDayLineView.WeekDayClick{
            override fun click() {
                findViewById<RadioGroup>(R.id.radio_group).check(findViewById<RadioGroup>(R.id.radio_group).getChildAt(2).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.wednesday_week).setWeekDayClick(object :WeekDayLineView.WeekDayClick{
            override fun click() {
                findViewById<RadioGroup>(R.id.radio_group).check(findViewById<RadioGroup>(R.id.radio_group).getChildAt(3).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.thursday_week).setWeekDayClick(object :WeekDayLineView.WeekDayClick{
            override fun click() {
                findViewById<RadioGroup>(R.id.radio_group).check(findViewById<RadioGroup>(R.id.radio_group).getChildAt(4).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.friday_week).setWeekDayClick(object :WeekDayLineView.WeekDayClick{
            override fun click() {
                findViewById<RadioGroup>(R.id.radio_group).check(findViewById<RadioGroup>(R.id.radio_group).getChildAt(5).id)
            }
        })
        findViewById<WeekDayLineView>(R.id.saturday_week).setWeekDayClick(object :WeekDayLineView.WeekDayClick{
            override fun click() {
                findViewById<RadioGroup>(R.id.radio_group).check(findViewById<RadioGroup>(R.id.radio_group).getChildAt(6).id)
            }
        })
    }

    override fun onBackPressed() {
        // With no config loaded there is no plan to check, so the screen closes as usual.
        var isEmptyPlan = devAudioDetect?.schedule?.asList()?.all {
            it.toLong() == 0L
        } == true
        // An empty week is not left on the device: leaving restores all-day detection and finishes
        // once the camera answers; a failure is reported first.
        if(isEmptyPlan){
            //计划为空
            showMsg("当前报警计划为空，设备无法报警。请设置侦测计划")
            //恢复全天侦测后退出
            if(devAudioDetect != null){
                devAudioDetect!!.schedule= longArrayOf(281474976710655,281474976710655,281474976710655,281474976710655,281474976710655,281474976710655,281474976710655)
                camera?.setAudioDetectConfig(devAudioDetect,object  : ISdkCallback<DevAudioDetect>{
                    override fun onSuccess(p0: DevAudioDetect?) {
                        devAudioDetect =p0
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
            }
        }else{
            super.onBackPressed()
        }
    }
    //设为全天侦测
    private fun recoverAllDayMotionDetect() {
        // Only a success redraws from the camera's reply; on an error or login error nothing is
        // shown and the view is left as it was.
        camera?.setAudioDetectConfig(devAudioDetect,object :ISdkCallback<DevAudioDetect>{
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

    private fun initCamera(){
        // observeSticky also delivers the last message posted before this activity started
        // observing, so a login that happened earlier still reaches this screen.
        LiveEventBus.get("camera",CameraLoginSuccessMsg::class.java).observeSticky(this,object :Observer<CameraLoginSuccessMsg>{
            override fun onChanged(t: CameraLoginSuccessMsg?) {
                // Only the first message with req 128, received while no camera is held, sets the
                // camera and builds the adapter. Later messages skip this block but still run
                // initData.
                if(camera ==null){
                   if(t!!.req ==128){
                       isSuccess =true
                       // The message's msg field is the key into the application cache, and the
                       // cached object is cast to IvyCamera.
                       camera = MyApplication.getInstance().getCache(t.msg) as IvyCamera
                       initAdapter()
                   }
                }
                initData()
            }
        })
    }

    /**
     * 同步时间计划表
     */
    private fun tongbu(postionArray: ArrayList<Int>) {
        // planTimeList is the adapter's own list, which already holds the dialog's edit;
        // linePosition picks the edited row from it.
        var planTimeList =timeAdapter!!.data
        var currentShowPlanTimeEntity = planTimeList[linePosition]
        if(devAudioDetect !=null){
            var scheduleTemp = devAudioDetect!!.schedule
            var scheduleAry = ArrayList<Long>()
            //跟随天数变化的时间
            val currentWeekDayTimeArray: ArrayList<String> = ArrayList()
            // Rebuilds every day's encoded long. The selected day comes from the adapter rows, and
            // every other day comes from decoding its current long. All days are then re-encoded
            // through the same string → int → long path.
            repeat(scheduleTemp.size) { i ->
                currentWeekDayTimeArray.clear()
                if (i == weekPosition) {
                    planTimeList.forEach {
                        currentWeekDayTimeArray.add(it.startPlace)
                        currentWeekDayTimeArray.add(it.endPlace)
                    }
                } else {
                    currentWeekDayTimeArray.addAll(PlanTimeUtils.transformAlertPlanTime(scheduleTemp[i]))
                }
                //指定的天追加当前编辑的时间段
                if (postionArray.contains(i)) {
                    currentWeekDayTimeArray.add(currentShowPlanTimeEntity.startPlace)
                    currentWeekDayTimeArray.add(currentShowPlanTimeEntity.endPlace)
                }

                val convertTimeRaps = PlanTimeUtils.convertTimeRapToIntArray(currentWeekDayTimeArray.toTypedArray())
                val afterSecondCovert: MutableList<Int> = mutableListOf()
                convertTimeRaps.forEach { minute ->
                    afterSecondCovert.add(minute * 30)  //因为数据转换是按照半小时转换的，现在需要*30
                }
                scheduleAry.add(PlanTimeUtils.transformLong(afterSecondCovert.toIntArray()))
            }
            // The new schedule is stored locally before the empty check, so even an all-zero
            // result replaces devAudioDetect.schedule.
            devAudioDetect!!.schedule = scheduleAry.toLongArray()
            // An all-zero week is not sent; the dialog is shown instead, and the isAdded check
            // keeps repeated edits from adding it twice.
            if(scheduleAry.all {
                    it==0L
                }){
                //计划为空
                showMsg("当前报警计划为空，设备无法报警。请设置侦测计划")
                if(!emptyPlanDialog.isAdded){
                    emptyPlanDialog.show(supportFragmentManager,"emptyPlanDialog")
                }
            }else{
                // Redraws from the local schedule first and then sends; the success callback
                // redraws again from the camera's reply.
                setView()
                setAudioDetectConfig(devAudioDetect!!)
            }
        }

    }

    /**
     * On failure the config is fetched again, so the screen goes back to the camera's stored
     * schedule rather than keeping the local edit.
     */
    private fun setAudioDetectConfig(detc: DevAudioDetect){
        camera?.setAudioDetectConfig(detc,
            object : ISdkCallback<DevAudioDetect> {
                override fun onSuccess(p0: DevAudioDetect?) {
                    devAudioDetect =p0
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
     * 初始化Adpater
     */
    private fun initAdapter() {
        // Starts empty; refreshLine fills it from the decoded schedule of weekPosition.
        timeAdapter = MovePlanTimeRapAdapter(R.layout.item_plan_time_line, ArrayList())
        findViewById<RecyclerView>(R.id.recycle_View).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_View).adapter = timeAdapter
        layoutInflater.inflate(R.layout.footer_move_sense_plan_time_line, null, false)
        // layout_main opens the edit dialog for that row, and delete_bt removes the row and sends
        // the re-encoded day.
        timeAdapter?.addChildClickViewIds(R.id.delete_bt,R.id.layout_main)
        timeAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.layout_main ->{
                    planTimeShow(position,adapter)
                }
                R.id.delete_bt -> {
                    // The row is removed before updateDeleteData runs, so that method encodes only
                    // the remaining rows.
                    timeAdapter?.removeAt(position)
                    timeAdapter?.notifyDataSetChanged()
                    updateDeleteData()
                }
                else ->{

                }
            }

        }
    }
    /**
     * 计划时间点击弹出计划时间弹窗
     */
    private fun planTimeShow(position: Int, adapter: BaseQuickAdapter<*, *>) {
        // The row index and entity are handed over only when the dialog is not already showing,
        // while the listener below is set on every tap.
        if (!planTimeDialog.isAdded) {
            linePosition = position
            planTimeDialog.show(
                supportFragmentManager, "MoveSensePlanSettingActivity"
            )
            //传入点击的那一条时间段实体
            val view: MoveTimeSlotEntity =
                adapter.data[position] as MoveTimeSlotEntity
            //传入点击使用的实体
            planTimeDialog.setMoveTimeSlotEntity(view)
        }
        planTimeDialog.setUpdateListener(object :
            UpdateListener {
            // Replaces the row at linePosition with the edited entity; tongbu then rewrites and
            // sends the whole week.
            override fun update(moveTimeSlotEntity: MoveTimeSlotEntity?) {
                //更新时间
                timeAdapter!!.setData(linePosition, moveTimeSlotEntity!!)
                timeAdapter!!.notifyDataSetChanged()
                //计划同步到PlanTimeList
                tongbu(arrayListOf(weekPosition))
            }
        })
    }

    /**
     * 更新删除后的数据
     */
    private fun updateDeleteData() {
        //选中移除,取出跟随数据变化的时间
        if(devAudioDetect == null) return
        // With no rows left, the day is stored as 0, the same per-day value the clear button
        // writes.
        if(timeAdapter!!.data.isEmpty()){
            //全部为空时候更新指定位置的时间计划
            devAudioDetect!!.schedule[weekPosition]= 0
        }else{
            // Rows are flattened to start, end, start, end… and encoded the same way tongbu
            // encodes them.
            val list: MutableList<String> = mutableListOf()
            timeAdapter!!.data.forEach {
                list.add(it.startPlace)
                list.add(it.endPlace)
            }

            val convertTimeRaps = PlanTimeUtils.convertTimeRapToIntArray(list.toTypedArray())
            val afterSecondCovert: MutableList<Int> = mutableListOf()
            convertTimeRaps.forEach { minute ->
                afterSecondCovert.add(minute * 30)  //因为数据转换是按照半小时转换的，现在需要*30
            }
            val timeSlotLong = PlanTimeUtils.transformLong(afterSecondCovert.toIntArray())
            //更新指定位置的时间计划
            devAudioDetect!!.schedule[weekPosition]= timeSlotLong
        }

        // Errors only hide the loading indicator. The locally changed schedule stays as it is,
        // unlike setAudioDetectConfig, which refetches after a failure.
        showLoading("VoicePlanSettingActivity1")
        camera?.setAudioDetectConfig(devAudioDetect,object : ISdkCallback<DevAudioDetect>{
            override fun onSuccess(p0: DevAudioDetect?) {
                hideLoading()
                devAudioDetect = p0
                setView()
            }

            override fun onError(p0: Int) {
                hideLoading()
            }

            override fun onLoginError(p0: Int) {
                hideLoading()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode ==Constant.VOICE_SENSE_PLAN_ADD_REQUEST ){
            getAudioDetectConfig()
        }
    }

    /**
     * Returns before any loading indicator appears when no camera is held, so an initData call
     * before the camera arrives does nothing here. A success replaces devAudioDetect and redraws.
     */
    private fun getAudioDetectConfig(){
        //获取参数
        if (camera == null) return
        showLoading("VoicePlanSettingActivity1")
       camera?.getAudioDetectConfig(object : ISdkCallback<DevAudioDetect>{
            override fun onSuccess(p0: DevAudioDetect?) {
                hideLoading()
                devAudioDetect = p0
                setView()
            }

            override fun onError(p0: Int) {
                hideLoading()
            }

            override fun onLoginError(p0: Int) {
                hideLoading()
            }
        })
    }
    //设置界面
    private fun setView() {
        // A null config leaves the screen unchanged.
        if (devAudioDetect != null) {
            var schedule = devAudioDetect!!.schedule
            //设置计划，曲线上半部
            var longList = schedule.asList()
            clearWeekDayClickStatuas()
            // An empty array is drawn as seven zero days. Any non-empty array is passed through
            // unchanged, and setWeekDayData then reads indices 0 to 6 from it.
            if (longList.isEmpty()) {
                setWeekDayData(arrayListOf(0L, 0L, 0L, 0L, 0L, 0L, 0L))
            } else {
                setWeekDayData(ArrayList(longList))
            }
            // The list always follows weekPosition, so after any camera reply the user stays on
            // the same day.
            refreshLine(devAudioDetect!!.schedule[weekPosition],weekPosition)
        }

    }

    //清空曲线点击状态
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

    //曲线上半部
    private fun setWeekDayData(weekDataArray: ArrayList<Long>) {
        findViewById<WeekDayLineView>(R.id.sunday_week).setPlanTime(
            weekDataArray[6]
        )
        findViewById<WeekDayLineView>(R.id.monday_week).setPlanTime(
            weekDataArray[0]
        )
        findViewById<WeekDayLineView>(R.id.tuesday_week).setPlanTime(
            weekDataArray[1]
        )
        findViewById<WeekDayLineView>(R.id.wednesday_week).setPlanTime(
            weekDataArray[2]
        )
        findViewById<WeekDayLineView>(R.id.thursday_week).setPlanTime(
            weekDataArray[3]
        )
        findViewById<WeekDayLineView>(R.id.friday_week).setPlanTime(
            weekDataArray[4]
        )
        findViewById<WeekDayLineView>(R.id.saturday_week).setPlanTime(
            weekDataArray[5]
        )
    }

    //接口更新时间曲线
    private fun refreshLine(longNum: Long,position: Int) {
        weekPosition = position
        var timeLongList =  PlanTimeUtils.transformAlertPlanTime(longNum)
        var planTimeList = ArrayList<MoveTimeSlotEntity>()
        for (i in timeLongList.indices step (2)) {
            planTimeList.add(
                MoveTimeSlotEntity(
                    timeLongList[i],
                    timeLongList[i + 1]
                )
            )
        }
        timeAdapter?.setList(planTimeList)
    }

}
