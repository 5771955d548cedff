/*
 * Shows and edits a camera's scheduled SD-card recording settings. initView reads the device from
 * the intent, takes the camera from the application cache and fetches its ScheduleRecordConfig.
 * setView then copies that config into three switches and a plan-status label. Each switch edits
 * the shared config in place and pushes it to the camera, reloading from the camera when the push
 * fails. Coming back from the plan-setting screen triggers another fetch, so the label follows the
 * new schedule.
 */
package com.melrarel.cloudhome.activity.backplay

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.model.ScheduleRecordConfig
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.customs.LinearArrowView
import com.melrarel.cloudhome.customs.LinearSwitchView
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.utils.StatusBarUtil

class SdCardPlanRecordActivity : BaseActivity() {
    lateinit var dev:DeviceEntity

    var camera: IvyCamera?=null

    override fun initView(savedInstanceState: Bundle?) {
        // The caller must put a DeviceEntity under the "ivyDevice" extra, or this cast throws.
        dev= intent.getSerializableExtra("ivyDevice") as DeviceEntity

        val tv=findViewById<TextView>(R.id.title_tv)
        tv.text="计划录像"

        // initCamera runs first because it sets camera, which the fetch and every switch handler
        // need.
        initCamera()

        initClick()

    }

    private fun initClick(){

        findViewById<ImageView>(R.id.back_img).setOnClickListener { onBackPressed() }


        findViewById<LinearSwitchView>(R.id.plan_sw).setOnCheckedChangeListener { button, isEnable -> run {
            if (config!=null){
                    // Changes the fetched config in place and sends the whole object back.
                    // Failures are reported and the config is reloaded from the device.
                    config!!.isEnable=if (isEnable) 1 else 0
                    camera?.setScheduleRecordingConfig(config,setConfigCallback())
            }
            // The child options follow the switch even before any config has loaded, while nothing
            // is sent.
            findViewById<LinearLayout>(R.id.child_ll).visibility= if (isEnable) View.VISIBLE else View.GONE
        } }


        findViewById<LinearSwitchView>(R.id.cover_sw).setOnCheckedChangeListener { button, isChecked -> run {
            if (config!=null){
                // The mapping is inverted: checked stores 0 and unchecked stores 1, matching
                // setView, which checks this switch when spaceFullMode is 0.
                config!!.spaceFullMode=if (isChecked) 0  else 1
                camera?.setScheduleRecordingConfig(config,setConfigCallback())
            }
        } }

        findViewById<LinearSwitchView>(R.id.voice_sw).setOnCheckedChangeListener { button, isEnableAudio -> run {
            if (config!=null){
                config!!.isEnableAudio=if (isEnableAudio){ 1 } else { 0 }
                // Fails the same way as setConfigCallback, and also logs each outcome.
                camera?.setScheduleRecordingConfig(config,object:ISdkCallback<Any>{
                    override fun onSuccess(p0: Any?) {
                        logUtils("录像声音设置----","成功")
                    }

                    override fun onError(p0: Int) {
                        logUtils("录像声音设置----","失败")
                        showMsg("设置失败")
                        getScheduleRecordingConfig()
                    }

                    override fun onLoginError(p0: Int) {
                        logUtils("录像声音设置----","失败")
                        showMsg("设置失败")
                        getScheduleRecordingConfig()
                    }

                })
            }
        } }

        findViewById<LinearArrowView>(R.id.plan_status_aw).setOnClickListener {
            startActivityForResult(Intent(mContext,SdCardPlanSettingActivity::class.java),Constant.ALARM_PLAN_REQUEST) }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is ignored, so any return with this request code reloads the config,
        // including a cancel.
        if (requestCode==Constant.ALARM_PLAN_REQUEST&&camera!=null){
            getScheduleRecordingConfig()
        }
    }

    private fun initCamera() {
        // Without a cached camera, camera stays null and the fetch below returns at once, so no
        // config loads and no switch reaches the device.
        if (MyApplication.getInstance().getCache(dev.uid)!=null){
            camera=MyApplication.getInstance().getCache(dev.uid) as IvyCamera
            LiveEventBus.get<Any>("camera").post(CameraLoginSuccessMsg(128,dev.uid))
        }else{
            showMsg("camera不存在")
        }

        getScheduleRecordingConfig()
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_sd_card_plan_record
    }

    override fun onDestroy() {
        super.onDestroy()

    }


    /**
     * The switch handlers mutate this same object, so a failed push is undone only by the refetch
     * in the failure callbacks.
     */
    var config:ScheduleRecordConfig?=null

    var isSuccess:Boolean=false

    /**
     * A new callback is built per call. Success keeps the edited config, while either failure
     * shows an error and reloads so the switches match the camera again.
     */
    private fun setConfigCallback():ISdkCallback<Any> = object:ISdkCallback<Any>{
        override fun onSuccess(p0: Any?) {}

        override fun onError(p0: Int) {
            showMsg("设置失败")
            getScheduleRecordingConfig()
        }

        override fun onLoginError(p0: Int) {
            showMsg("设置失败")
            getScheduleRecordingConfig()
        }
    }

    private fun getScheduleRecordingConfig(){
        if (camera==null) return
        showLoading("SdCardPlanRecordActivity")

        camera?.getScheduleRecordingConfig(object :ISdkCallback<ScheduleRecordConfig>{
            override fun onSuccess(p0: ScheduleRecordConfig?) {

                // A null result is stored as is. setView then changes nothing, and the handlers
                // stop sending until a later fetch succeeds.
                config=p0
                hideLoading()
                setView()
            }

            override fun onError(p0: Int) {
                hideLoading()
                showMsg("获取录像配置失败")
            }

            override fun onLoginError(p0: Int) {
                hideLoading()
                showMsg("获取录像配置失败")
            }

        })


    }


    private fun setView(){
        // isEnable and isEnableAudio check their switches when equal to 1, and spaceFullMode
        // checks its switch when equal to 0.
        if (config!=null){
            findViewById<LinearSwitchView>(R.id.plan_sw).setChecked(config!!.isEnable==1)

            findViewById<LinearLayout>(R.id.child_ll).visibility=if (config!!.isEnable==1) View.VISIBLE else View.GONE

            findViewById<LinearSwitchView>(R.id.cover_sw).setChecked(config!!.spaceFullMode==0)

            findViewById<LinearSwitchView>(R.id.voice_sw).setChecked(config!!.isEnableAudio==1)

            // isOpen: some slot is not fully scheduled; isClose: no slot is scheduled at all
            var isOpen= false
            var isClose=true
            // Example: all slots 0 keeps isClose true and shows 关闭. All slots equal to
            // 281474976710655 leave isOpen false and show 全天候. A mix shows 计划模式. An empty schedule
            // counts as closed.
            config!!.schedule.forEach {
                if (it!=281474976710655){
                    isOpen=true
                }

                if (it!=0L){
                    isClose=false
                }

            }

            if (isClose){
                findViewById<LinearArrowView>(R.id.plan_status_aw).setRightContent("关闭")
                findViewById<TextView>(R.id.tips_tv).visibility=View.VISIBLE
            }else{
                findViewById<LinearArrowView>(R.id.plan_status_aw).setRightContent(if (isOpen) "计划模式" else "全天候")
                findViewById<TextView>(R.id.tips_tv).visibility=View.GONE
            }

        }
    }
}
