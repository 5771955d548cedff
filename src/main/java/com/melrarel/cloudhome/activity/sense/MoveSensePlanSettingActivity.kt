/*
 * Edits a camera's weekly motion-detection schedule. Once a sticky login message supplies the
 * camera, the activity reads its DevMotionDetect config, whose schedule holds one Long per day.
 * The horizontal formAdapter shows those per-day values, and timeAdapter shows the selected day's
 * time ranges, decoded by PlanTimeUtils. Each edit (dialog result, row delete, clear all, all day)
 * rewrites the schedule locally and sends it with setMotionDetectConfig. A successful reply
 * replaces devMotionDetect and calls setView to redraw. weekPosition (the selected day) and
 * linePosition (the row being edited) are shared by all of these paths.
 */
package com.melrarel.cloudhome.activity.sense

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dordato.ipclibrary.model.DevMotionDetect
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
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_move_sense_plan_setting.*

class MoveSensePlanSettingActivity : BaseActivity() {

    // Only the title is set here; adapters and data wait for the camera login message that
    // initCamera listens for.
    override fun initView(savedInstanceState: Bundle?) {
        title_tv.text="侦测计划"
        initCamera()
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE,0)
    }

    // Stays null until a login message with req 128 arrives, so every camera?. call before that
    // does nothing.
    var camera: IvyCamera?=null
    private var isSuccess = false
    // Single dialog instances are reused; callers check isAdded so a dialog is never shown twice
    // at once.
    var planTimeDialog=PlantimeRapDialog()
    var emptyPlanDialog=EmptyPlanDialog()
    private fun initCamera() {
        // observeSticky also delivers a login message posted before this activity started.
        LiveEventBus.get(
            "camera",
            CameraLoginSuccessMsg::class.java
        ).observeSticky(this, object: Observer<CameraLoginSuccessMsg> {
            override fun onChanged(msg: CameraLoginSuccessMsg?) {
                // Only the first qualifying message sets the camera and builds the adapters. Every
                // message, including later ones, still runs initData, which re-reads the config
                // and re-attaches the click listeners.
                if (camera == null) {
                    if(msg!!.req==128){
                        isSuccess=true
                        // The non-null cast throws if the cache returns null or an object that is
                        // not an IvyCamera.
                        camera= MyApplication.getInstance().getCache(msg.msg) as IvyCamera
                        initAdapter()
                    }
                }
                initData()
            }
        })
        // The edit dialog posts the edited range here; it replaces row linePosition of the current
        // day, and tongbu then re-encodes and sends the whole week.
        LiveEventBus.get(
            "PlantimeRapDialog",
            MoveTimeSlotEntity::class.java
        ).observe(this, object : Observer<MoveTimeSlotEntity> {
            override fun onChanged(entity: MoveTimeSlotEntity?) {
                // Requires initAdapter to have run, because timeAdapter is dereferenced with !!.
                timeAdapter!!.setData(linePosition,entity)
                timeAdapter!!.notifyDataSetChanged()

               tongbu(arrayListOf(weekPosition))


            }

        })
    }



    // Holds the selected day's rows as start/end strings; formAdapter holds one Long per day taken
    // from schedule.
    var timeAdapter: MovePlanTimeRapAdapter? = null
    var formAdapter:MovePlanFormAdapter?=null
    private fun initAdapter(){
        timeAdapter= MovePlanTimeRapAdapter(
            R.layout.item_plan_time_line,
            ArrayList()
        )
        recycle_View.layoutManager= LinearLayoutManager(mContext)
        recycle_View.adapter=timeAdapter
        // Only these two child views route clicks to the listener below.
        timeAdapter?.addChildClickViewIds(R.id.time_title_tv,R.id.del_img)
        timeAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.time_title_tv->{
                    planTimeShow(position,adapter)
                }
                R.id.del_img->{
                    // The row is removed locally first; updateDeleteData then encodes the
                    // remaining rows into the day's Long and sends the config.
                    timeAdapter?.removeAt(position)
                    timeAdapter?.notifyDataSetChanged()
                    updateDeleteData()
                }
            }
        }
        formAdapter=MovePlanFormAdapter(R.layout.item_move_plan_period_time,ArrayList())
        plan_form_recycle.layoutManager= LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false)
        plan_form_recycle.adapter=formAdapter
        // refreshLine also checks the matching radio button, which fires the radio listener and
        // redraws the same day again from devMotionDetect.
        formAdapter?.setOnItemClickListener { adapter, view, position ->
            formAdapter?.setCurrentPostion(position)
            weekPosition=position
            refreshLine(adapter.data[weekPosition] as Long,weekPosition)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
    }



    // Does nothing before the config is loaded. An empty row list sets the day to 0L. Otherwise
    // the rows are flattened to start/end pairs, so two rows give a four-string array, and then
    // converted, scaled and packed into one Long.
    private fun updateDeleteData(){
        if(devMotionDetect==null) return
        if(timeAdapter!!.data.isNullOrEmpty()){
            devMotionDetect!!.schedule[weekPosition]=0L
        }else{
        val data=timeAdapter!!.data
        val str=Array((data!!.size)*2){""}
        var j = 0
        for (ll in data!!) {
            str[j++]=ll.startPlace
            str[j++]=ll.endPlace
        }
        val intArray = PlanTimeUtils.convertTimeRapToIntArray(str)
        val intP=ArrayList<Int>()
        for (int in intArray){
            // Each converted value is multiplied by 30 before packing; tongbu applies the same
            // step, so both paths encode a day identically.
            intP.add(int*30)
        }
        val timeLong = PlanTimeUtils.transformLong(intP.toIntArray())
            //重新下发布防计划
        devMotionDetect!!.schedule[weekPosition]=timeLong
    }
        // Both error callbacks are empty, so only a success reply redraws the screen.
        camera?.setMotionDetectConfig(devMotionDetect,object :ISdkCallback<DevMotionDetect>{
            override fun onSuccess(t: DevMotionDetect?) {
                devMotionDetect=t
                setView()
            }

            override fun onLoginError(p0: Int) {

            }

            override fun onError(p0: Int) {

            }

        })
        }
    // linePosition is recorded before showing so that the dialog's posted result replaces this
    // row.
    private fun planTimeShow(position:Int,adapter: BaseQuickAdapter<*, *>){
        if (planTimeDialog.isAdded) return
         linePosition=position
        planTimeDialog.show(supportFragmentManager,"MoveSensePlanSettingActivity")
        val data=adapter.data[position] as MoveTimeSlotEntity
        planTimeDialog.setMoveTimeSlotEntity(data)
    }
    // Rebuilds every day's Long. The selected day comes from the current rows, and other days come
    // from decoding their stored value. Days listed in postionArray also get the edited entity
    // appended. An all-zero result warns and shows the empty-plan dialog without sending;
    // otherwise the result is drawn and sent.
    private fun tongbu(postionArray:ArrayList<Int>){
        // Read before the loop; throws if linePosition is outside the current rows.
        val entity = (timeAdapter!!.data as java.util.ArrayList<MoveTimeSlotEntity>)[linePosition]

        if (devMotionDetect != null) {
            val schedule = devMotionDetect!!.schedule
            val newSchedule=ArrayList<Long>()
            val strList=ArrayList<String>()
            // Looping over schedule.size keeps the new array the same length as the old one.
            for(i in 0 until schedule.size){
                // strList is reused for every day, so it is cleared before each day is filled.
                strList.clear()
                if(i==weekPosition){
                    for (l in (timeAdapter!!.data as java.util.ArrayList<MoveTimeSlotEntity>)) {
                        strList.add(l.startPlace)
                        strList.add(l.endPlace)
                    }
                }else{
                    strList.addAll(PlanTimeUtils.transformAlertPlanTime(schedule[i]))
                }

                if(postionArray.contains(i)){
                    strList.add( entity.startPlace)
                    strList.add(entity.endPlace)
                }
                val intArray = PlanTimeUtils.convertTimeRapToIntArray(strList.toTypedArray())
                val intP=ArrayList<Int>()
                for (int in intArray){
                    intP.add(int*30)
                }
                val timeLong = PlanTimeUtils.transformLong(intP.toIntArray())
                newSchedule.add(timeLong)
            }
            // The new schedule is stored locally before the empty check, so an all-zero week is
            // kept on screen even though it is not sent.
            devMotionDetect!!.schedule=newSchedule.toLongArray()
            val b=newSchedule.all { it == 0L }
            if(b){
                showMsg( "当前报警计划为空，设备无法报警。请设置侦测计划")
               if(!emptyPlanDialog.isAdded){
                   emptyPlanDialog.show(supportFragmentManager,"emptyPlanDialog")
               }
            }else{
                setView()
                setMotionDetectConfig(devMotionDetect!!)
            }
        }

    }

    private fun setMotionDetectConfig(detect:DevMotionDetect){
        camera?.setMotionDetectConfig(detect,object :ISdkCallback<DevMotionDetect>{
            // The camera's returned config replaces the local one. On a failure the config is
            // read back from the camera, so the screen drops the unsent edits.
            override fun onSuccess(t: DevMotionDetect?) {
                devMotionDetect=t
                setView()

            }

            override fun onLoginError(p0: Int) {
                showMsg("设置失败")
                getMotionDetectConfig()
            }

            override fun onError(p0: Int) {
                showMsg("设置失败")
                getMotionDetectConfig()
            }

        })
    }
    // Sets weekPosition, checks the radio child at that index, and decodes longNum into strings
    // read in start/end pairs. An odd string count would make get(i + 1) throw.
    private fun refreshLine(longNum:Long,position:Int){
        this.weekPosition=position
        radio_group.check(radio_group.getChildAt(position).id)
        val strList = PlanTimeUtils.transformAlertPlanTime(longNum)
        val tempList = ArrayList<MoveTimeSlotEntity>()
        var i = 0
        while (i < strList.size){
            tempList.add(MoveTimeSlotEntity(strList.get(i), strList.get(i + 1)))
            i+=2
        }
        // setList replaces all rows, so any unsent rows from addPlan are dropped.
        timeAdapter?.setList(tempList)

    }
    // Day index 0 to 6, used for schedule, the radio children and formAdapter; linePosition
    // indexes the current day's rows.
    var weekPosition=0
    var linePosition=0
    private fun initData() {
        getMotionDetectConfig()
        initClick()


    }

    // Each radio maps to a fixed day index; linePosition is reset to 0 on every change.
    private fun initClick() {
        radio_group.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                linePosition=0
                if(checkedId==radio1.id){
                    weekPosition=0
                    formAdapter?.setCurrentPostion(0)
                    radioClickChangeData()
                }else if(checkedId==radio2.id){
                    weekPosition=1
                    formAdapter?.setCurrentPostion(1)
                    radioClickChangeData()
                }else if(checkedId==radio3.id){
                    weekPosition=2
                    formAdapter?.setCurrentPostion(2)
                    radioClickChangeData()
                }else if(checkedId==radio4.id){
                    weekPosition=3
                    formAdapter?.setCurrentPostion(3)
                    radioClickChangeData()
                }else if(checkedId==radio5.id){
                    weekPosition=4
                    formAdapter?.setCurrentPostion(4)
                    radioClickChangeData()
                }else if(checkedId==radio6.id){
                    weekPosition=5
                    formAdapter?.setCurrentPostion(5)
                    radioClickChangeData()
                }else if(checkedId==radio7.id){
                    weekPosition=6
                    formAdapter?.setCurrentPostion(6)
                    radioClickChangeData()
                }

            }

        })
        // Zeroes every day in both adapters and in the config, then sends it; on failure the
        // config is read back from the camera.
        delete_rl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var countTime=0L
                formAdapter?.setList(arrayListOf(countTime,countTime,countTime,countTime,countTime,countTime,countTime))
                timeAdapter?.setList(ArrayList())
                devMotionDetect?.schedule=longArrayOf(countTime,countTime,countTime,countTime,countTime,countTime,countTime)
                camera?.setMotionDetectConfig(devMotionDetect,object :ISdkCallback<DevMotionDetect>{
                    override fun onSuccess(t: DevMotionDetect?) {
                        devMotionDetect=t
                        setView()
                    }

                    override fun onLoginError(p0: Int) {
                        showMsg("设置失败")
                        getMotionDetectConfig()
                    }

                    override fun onError(p0: Int) {
                        showMsg("设置失败")
                        getMotionDetectConfig()
                    }

                })
            }

        })

        add_rl.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // onActivityResult reloads the config for this request code whatever resultCode
                // the add screen returns.
                startActivityForResult(Intent(mContext,MoveSensePlanAddActivity::class.java),Constant.MOVE_SENSE_PLAN_ADD_REQUEST)
            }

        })
        // Works only once the config is loaded; all seven days get the value described below, and
        // then the config is sent.
        all_day_rl.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // all 48 half-hour slots of the day enabled
                val countTime=281474976710655L
                if(devMotionDetect!=null){
                    devMotionDetect!!.schedule=longArrayOf(countTime,countTime,countTime,countTime,countTime,countTime,countTime)
                    recoverAllDayMotionDetect()
                }
            }

        })
        // With a loaded config this goes through the overridden onBackPressed and its all-zero
        // check; otherwise it calls the base behaviour directly.
        back_img.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(devMotionDetect!=null){
                    onBackPressed()
                }else{
                    super@MoveSensePlanSettingActivity.onBackPressed()
                }

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code and intent are ignored; the config is always re-read.
        if(requestCode==Constant.MOVE_SENSE_PLAN_ADD_REQUEST){
            getMotionDetectConfig()
        }
    }


    // An all-zero plan is replaced with the all-day plan on every day. The activity only finishes
    // after the camera answers, so with no camera it stays open.
    override fun onBackPressed() {
        if(devMotionDetect==null){
            super.onBackPressed()
            return
        }

        // An empty schedule array also counts as all zero.
        var allZero=true
        for(l in devMotionDetect!!.schedule){
            if(l!=0L){
                allZero=false
            }
        }
        if(allZero){
            showMsg("当前报警计划为空，设备无法报警。请设置侦测计划")
                    // Uses the same per-day value as the all-day button; the activity finishes in
                    // all three callbacks, including failures.
                    devMotionDetect!!.schedule=longArrayOf(281474976710655L,281474976710655L,281474976710655L,281474976710655L,281474976710655L,281474976710655L,281474976710655L)
                    camera?.setMotionDetectConfig(devMotionDetect,object :ISdkCallback<DevMotionDetect>{
                        override fun onSuccess(t: DevMotionDetect?) {
                            devMotionDetect=t
                            finish()
                        }

                        override fun onLoginError(p0: Int) {
                            showMsg("设置失败")
                            finish()
                        }

                        override fun onError(p0: Int) {
                            showMsg("设置失败")
                            finish()
                        }

                    })

        }else{
            super.onBackPressed()
        }
    }
    // Same send as setMotionDetectConfig, but failures are ignored and the screen keeps the local
    // all-day values.
    private fun recoverAllDayMotionDetect(){
        camera?.setMotionDetectConfig(devMotionDetect,object :ISdkCallback<DevMotionDetect>{
            override fun onSuccess(t: DevMotionDetect?) {
                devMotionDetect=t
                setView()
            }

            override fun onLoginError(p0: Int) {

            }

            override fun onError(p0: Int) {

            }

        })
    }
    // With no per-day values, the selected day is shown empty. With values but no config, nothing
    // is redrawn.
    private fun radioClickChangeData(){
        if(formAdapter?.data==null||formAdapter?.data?.isEmpty()==true){
            refreshLine(0, weekPosition)
        }else{
            if(devMotionDetect!=null){
                val linesTime = devMotionDetect?.schedule?.get(weekPosition)
                refreshLine(linesTime!!, weekPosition)
            }
        }
    }
    // Success replaces the local config and redraws; errors are ignored, so the screen keeps its
    // previous state.
    private fun getMotionDetectConfig(){
        camera?.getMotionDetectConfig(object :ISdkCallback<DevMotionDetect> {
            override fun onSuccess(t: DevMotionDetect?) {
                devMotionDetect=t
                setView()
            }

            override fun onLoginError(p0: Int) {

            }

            override fun onError(p0: Int) {

            }

        })
    }
    // Latest config from or for the camera; null until the first successful read.
    var devMotionDetect: DevMotionDetect?=null
    // Pushes the whole schedule into formAdapter and redraws the selected day; requires
    // weekPosition to be below the schedule length.
    fun setView(){
        if(devMotionDetect!=null){
            val list=devMotionDetect?.schedule?.asList()
            formAdapter?.setList(list)
            refreshLine(list!![weekPosition], weekPosition)
        }
    }
    // Sends the current local config unchanged; does nothing before the config is loaded.
    fun savePlan(view: View){
        if (devMotionDetect!=null)
        setMotionDetectConfig(devMotionDetect!!)
    }

    // Adds a full-day row, up to 25 rows, only locally. It reaches the camera only when a later
    // edit re-encodes the day.
    fun addPlan(view:View){
        if(camera==null) return
        if(timeAdapter!!.data.size<25)
        timeAdapter!!.addData(MoveTimeSlotEntity("00:00", "24:00"))

    }









    // Must match the layout imported through kotlinx.android.synthetic, which binds the views used
    // above.
    override fun getlayoutId(): Int {
       return R.layout.activity_move_sense_plan_setting
    }

}
