/*
 * Shows and edits a camera's motion detection settings. A sticky "camera" event supplies a
 * logged-in IvyCamera. The screen then loads the device ability set once and the motion detect
 * config, and draws that config with setView. Where the ability set allows human detection, it
 * also loads the pedestrian config that selects the move or person radio. The master switch and
 * the two radios write their changes straight back to the camera, while sensitivity, interval,
 * plan and area open child screens whose return reloads through initData.
 */
package com.melrarel.cloudhome.activity.sense

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.Observer
import com.dordato.ipclibrary.model.DevAbility
import com.dordato.ipclibrary.model.DevMotionDetect
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.model.PedestrianDetectConfig
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.suke.widget.SwitchButton
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.customs.LinearArrowView
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.utils.AntiShake
import com.melrarel.cloudhome.utils.StatusBarUtil

class MoveSenseBaseActivity : BaseActivity() {
    /**
     * Read from the "ivyDevice" extra in initView and passed on unchanged to the area screen.
     */
    lateinit var dev: DeviceEntity

    /**
     * Set from the application cache by the first matching login event; while it is null every SDK
     * call below is skipped.
     */
    var camera: IvyCamera? = null
    /**
     * Loaded once; later reloads reuse it. It is also put in the MyApplication cache under the
     * camera uid plus "devAblity".
     */
    var devAbility: DevAbility? = null
    private var isSuccess = false

    /**
     * 移动侦测配置
     */
    var devMotionDetect: DevMotionDetect? = null
    /**
     * Fetched only when the ability set reports either human detection flag; the radio listeners
     * change its isEnable and send the whole object.
     */
    var pedestrianDetectConfig: PedestrianDetectConfig? = null

    override fun initView(savedInstanceState: Bundle?) {
        // The cast needs a DeviceEntity under "ivyDevice"; a missing or differently typed extra
        // makes it throw.
        dev = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        initCamera()
        initClick()
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_move_sense_base
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, -0x1, 0)
    }

    private fun initCamera() {
        showLoading("MoveSenseBaseActivity")
        // observeSticky also delivers the last event posted before this screen subscribed, so a
        // camera that logged in earlier is picked up at once.
        LiveEventBus.get("camera", CameraLoginSuccessMsg::class.java)
                .observeSticky(this, Observer { cameraLoginSuccess ->
                    if (camera == null) {
                        // Only an event whose req equals 128 supplies the camera; its msg is the
                        // key under which MyApplication holds the IvyCamera.
                        if (cameraLoginSuccess.req == 128) {
                            isSuccess = true
                            camera = MyApplication.getInstance().getCache(cameraLoginSuccess.msg) as IvyCamera
                        }
                    }
                    // Once the camera is set, every further event reruns initData and reloads; an
                    // event that yields no camera only closes the loading dialog.
                    if (camera != null) initData() else hideLoading()
                })
    }

    /**
     * Also the reload path used by onActivityResult; after the first successful ability load only
     * the motion config is fetched again.
     */
    private fun initData() {
        //1.获取设备能力集
        if (devAbility == null) {
            requestDevAbility()
        } else {
            //2.获取移动侦测配置
            getMotionDetectConfig()
        }
    }

    private fun requestDevAbility() {
        showLoading("MoveSenseBaseActivity")
        camera?.getDevAbility(object : ISdkCallback<DevAbility> {
            override fun onSuccess(devAbility: DevAbility?) {
                this@MoveSenseBaseActivity.devAbility = devAbility
                MyApplication.getInstance().putCache(this@MoveSenseBaseActivity.camera!!.uid + "devAblity", this@MoveSenseBaseActivity.devAbility)
                // Chained so the motion config is requested only after the ability set is stored,
                // because getPeDestrianDetectConfig reads it.
                getMotionDetectConfig()
            }

            override fun onError(errCode: Int) {
                hideLoading()
            }

            override fun onLoginError(errCode: Int) {
                hideLoading()
            }
        })
    }

    private fun getMotionDetectConfig() {
        showLoading("MoveSenseBaseActivity")
        camera?.getMotionDetectConfig(object : ISdkCallback<DevMotionDetect> {
            override fun onSuccess(devMotionDetect: DevMotionDetect?) {
                this@MoveSenseBaseActivity.devMotionDetect = devMotionDetect
                // setView runs before the pedestrian request, so the switch and rows are drawn
                // even if that second request fails.
                setView()
                getPeDestrianDetectConfig()
                hideLoading()
            }

            override fun onError(errCode: Int) {
                hideLoading()
            }

            override fun onLoginError(errCode: Int) {
                hideLoading()
            }
        })
    }

    private fun getPeDestrianDetectConfig() {
        devAbility?.let {
            showLoading("MoveSenseBaseActivity")
            // With neither human detection flag, the radio group is hidden and no pedestrian
            // request is made.
            if (!it.enableHumanDetect_aiwinn && !it.enableHumanDetect_sanko) {
                findViewById<RadioGroup>(R.id.radio_group).visibility = View.GONE
            } else {
                camera?.getPedestrianDetectConfig(object : ISdkCallback<PedestrianDetectConfig> {
                    override fun onSuccess(currentPedestrianDetectConfig: PedestrianDetectConfig?) {
                        hideLoading()
                        pedestrianDetectConfig = currentPedestrianDetectConfig
                        devMotionDetect?.let {
                            // Radios are set only while motion detection is on. A radio whose
                            // state changes here also fires its initClick listener, which sends
                            // the pedestrian config back to the camera.
                            if (it.enable == 1) {
                                if (pedestrianDetectConfig!!.isEnable == 1) {
                                    this@MoveSenseBaseActivity.findViewById<RadioButton>(R.id.person_radio).isChecked = true
                                } else {
                                    this@MoveSenseBaseActivity.findViewById<RadioButton>(R.id.move_radio).isChecked = true
                                }
                            }
                        }
                    }

                    override fun onError(errCode: Int) {
                        hideLoading()
                    }

                    override fun onLoginError(errCode: Int) {
                        hideLoading()
                    }
                })
            }
        }
    }

    private fun setView() {
        devMotionDetect?.let {
            //1.移动侦测开关
            findViewById<SwitchButton>(R.id.switch_button).isChecked = it.enable == 1
            // The detail rows are visible only while detection is enabled.
            findViewById<LinearLayout>(R.id.toggle_ll).visibility = if (it?.enable == 1) View.VISIBLE else View.GONE
            //3.具体侦测项
            if (it?.areaAmba == null && it.areaHisi == null) {
                showMsg("侦测区域数据非法，请联系开发人员！")
                return
            }
            var areaHisi = it?.areaHisi
            logUtils("看看areaHisi-->", areaHisi?.asList().toString())
            //3.1.侦测灵敏度
            when (it.sensitivity) {
                0 -> findViewById<LinearArrowView>(R.id.sensitivity_arrow).setRightContent("低")
                1 -> findViewById<LinearArrowView>(R.id.sensitivity_arrow).setRightContent("中")
                2 -> findViewById<LinearArrowView>(R.id.sensitivity_arrow).setRightContent("高")
                3 -> findViewById<LinearArrowView>(R.id.sensitivity_arrow).setRightContent("较低")
                4 -> findViewById<LinearArrowView>(R.id.sensitivity_arrow).setRightContent("很低")
            }
            //3.2.触发间隔
            findViewById<LinearArrowView>(R.id.interval_arrow).setRightContent("${it.triggerInterval}s")
            //3.3.侦测计划
            var penetrate = 0
            // Any entry that differs from 0xffffffffffffL makes the row show "计划"; "全天" appears
            // only when every entry matches or the array is empty.
            for (i in it.schedule) {
                if (i != 0xffffffffffffL) {
                    penetrate = 1
                }
            }
            findViewById<LinearArrowView>(R.id.sense_plan_arrow).setRightContent(if (penetrate != 0) "计划" else "全天")
            //3.4.侦测区域
            camera?.let { x ->
                if (x!!.uid!![20] == 'M' || x!!.uid!![20] == 'L') {
                    findViewById<LinearArrowView>(R.id.area_arrow).visibility = View.GONE
                }
            }

            it.areaHisi?.let { x ->
                var WholeScene = 1
                // For an 18-entry array only indices 0 to 9 are compared with 0x3ffL. So ten
                // matching entries show "全屏" even if entries 10 to 17 differ. Other sizes need
                // every entry to match.
                if (x.size == 18) {
                    for (i in 0..9) {
                        if (it?.areaHisi?.get(i) != 0x3ffL) {
                            WholeScene = 0
                        }
                    }
                } else {
                    for (i in x) {
                        if (i != 0x03ffL) {
                            WholeScene = 0
                        }
                    }
                }
                findViewById<LinearArrowView>(R.id.area_arrow).setRightContent(if (WholeScene != 0) "全屏" else "区域")
            }
        }
    }

    private fun initClick() {
        //灵敏度
        findViewById<LinearArrowView>(R.id.sensitivity_arrow).setOnClickListener {
            // When AntiShake.check returns true for the view id, the click is dropped.
            if (AntiShake.check(it.id)) {
                return@setOnClickListener
            }
            // The child screen gets no extras here; whatever it returns, onActivityResult reloads
            // the config from the camera.
            startActivityForResult(Intent(mContext, MoveSensitityRankActivity::class.java), Constant.MOVE_SENSE_REQUEST)
        }
        //触发间隔
        findViewById<LinearArrowView>(R.id.interval_arrow).setOnClickListener {
            if (AntiShake.check(it.id)) {
                return@setOnClickListener
            }
            startActivityForResult(Intent(mContext, MoveIntervalSettingActivity::class.java), Constant.MOVE_INTERVAL_REQUEST)
        }
        //侦测计划
        findViewById<LinearArrowView>(R.id.sense_plan_arrow).setOnClickListener {
            if (AntiShake.check(it.id)) {
                return@setOnClickListener
            }
            startActivityForResult(Intent(mContext, MoveSensePlansettingActivity1::class.java), Constant.MOVE_PLAN_REQUEST)
        }
        //侦测区域
        findViewById<LinearArrowView>(R.id.area_arrow).setOnClickListener {
            if (AntiShake.check(it.id)) {
                return@setOnClickListener
            }
            val intent = Intent(mContext, SetMoveSenseAreaActivity::class.java)
            // The area screen is the only child that receives the device entity.
            intent.putExtra("ivyDevice", dev)
            startActivityForResult(intent, Constant.MOVE_AREA_REQUEST)
        }
        //返回
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        //总开关
        findViewById<SwitchButton>(R.id.switch_button).setOnCheckedChangeListener { _, isChecked ->
            // setView checking the switch to the loaded or restored state sends nothing.
            if (devMotionDetect?.enable == (if (isChecked) 1 else 0)) return@setOnCheckedChangeListener
            setMotionDetectConfig(isChecked)
        }

        //移动侦测
        findViewById<RadioButton>(R.id.move_radio).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Selecting plain motion detection clears the pedestrian flag only on cameras that
                // report human detection support.
                devAbility?.let { ability ->
                    if (ability.enableHumanDetect_aiwinn || ability.enableHumanDetect_sanko) {
                        pedestrianDetectConfig?.isEnable = 0
                        setPedestrianDetectConfig()
                    }
                }
            }
        }
        //人体侦测
        findViewById<RadioButton>(R.id.person_radio).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Treated as unsupported until the ability set has loaded.
                if (devAbility?.enableHumanDetect_aiwinn != true && devAbility?.enableHumanDetect_sanko != true) {
                    showMsg("当前相机不支持人体侦测")
                    this@MoveSenseBaseActivity.findViewById<RadioButton>(R.id.move_radio).isChecked = true
                    return@setOnCheckedChangeListener
                }
                // Nothing is sent while the pedestrian config has not loaded.
                pedestrianDetectConfig?.let {
                    it.isEnable = 1
                    setPedestrianDetectConfig()
                }
            } else {
                // Unchecking the person radio also clears and sends the flag, so a switch to
                // move_radio can reach the camera from both listeners.
                if (devAbility?.enableHumanDetect_aiwinn == true || devAbility?.enableHumanDetect_sanko == true) {
                    pedestrianDetectConfig?.let {
                        it.isEnable = 0
                        setPedestrianDetectConfig()
                    }
                }
            }
        }
    }

    /**
     * Sends the current pedestrianDetectConfig as it stands; every outcome only closes the loading
     * dialog, and the reply object is not stored.
     */
    private fun setPedestrianDetectConfig() {
        showLoading("MoveSenseBaseActivity")
        camera?.setPedestrianDetectConfig(pedestrianDetectConfig, object : ISdkCallback<PedestrianDetectConfig> {
            override fun onSuccess(p0: PedestrianDetectConfig?) {
                hideLoading()
            }

            override fun onError(code: Int) {
                hideLoading()
            }

            override fun onLoginError(errCode: Int) {
                hideLoading()
            }
        })
    }

    /**
     * Called only from the master switch listener once the new state differs from the stored
     * enable flag.
     */
    private fun setMotionDetectConfig(isChecked: Boolean) {
        devMotionDetect?.let {
            // The local object takes the new flag before the camera answers; on an error the old
            // flag is put back and the switch redrawn.
            it.enable = if (isChecked) 1 else 0
        }
        devMotionDetect?.let {
            showLoading("MoveSenseBaseActivity")
            camera?.setMotionDetectConfig(devMotionDetect, object : ISdkCallback<DevMotionDetect> {
                override fun onSuccess(devMotionDetect: DevMotionDetect?) {
                    // The camera's reply replaces the local object, and setView redraws every row
                    // from it.
                    this@MoveSenseBaseActivity.devMotionDetect = devMotionDetect
                    setView()
                    hideLoading()
                }

                override fun onError(errCode: Int) {
                    // Trace: turning the switch on sets enable to 1; on error enable goes back to
                    // 0, setView unchecks the switch, and the listener sees 0 equal to 0 and sends
                    // nothing.
                    devMotionDetect?.enable = if (isChecked) 0 else 1
                    setView()
                    hideLoading()
                }

                override fun onLoginError(errCode: Int) {
                    // A login error is rolled back the same way as any other error.
                    devMotionDetect?.enable = if (isChecked) 0 else 1
                    setView()
                    hideLoading()
                }
            })
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any of the four child request codes triggers a reload, whatever the resultCode, as long
        // as a camera is present.
        if ((requestCode == Constant.MOVE_SENSE_REQUEST || requestCode == Constant.MOVE_PLAN_REQUEST || requestCode == Constant.MOVE_AREA_REQUEST
                        || requestCode == Constant.MOVE_INTERVAL_REQUEST) && camera != null) {
            initData()
        }
    }
}
