/*
 * Runs the camera's advanced settings screen. It finds the camera cached under the device uid and
 * requests device info, then loads the device's ability flags from the cache or from the camera.
 * Those flags decide which setting rows are visible and which current values are read back into
 * the switches and the volume bar. Each row's listener writes one setting to the camera through
 * the SDK. The state these parts share is the camera handle, the ability object, the stored OSD
 * setting and the last mirror/flip pair, and SDK callbacks fill all of them later, so listeners
 * that fire earlier skip their write or send nothing.
 */
package com.melrarel.cloudhome.activity.setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dordato.ipclibrary.model.DevAbility
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.DevSystemTime
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.model.OSDSetting
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.suke.widget.SwitchButton
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.customs.LinearArrowView
import com.melrarel.cloudhome.customs.LinearSwitchView
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.utils.AppManager
import java.text.SimpleDateFormat
import java.util.Date

/**
 *高级设置
 */
class SuperSettingActivity : BaseActivity() {

    /**
     * Camera handle taken from the application cache in initView. It stays null when the cache has
     * no entry for the uid, and every setter and getter then either returns early or, through the
     * null-safe call, sends nothing.
     */
    var camera: IvyCamera? = null
    /**
     * Device record read from the intent extra "ivyDevice". Its uid is the cache key for the
     * camera handle.
     */
    lateinit var dev: DeviceEntity
    private var isSuccess = false

    /**
     * Ability flags, set by getCameraInfo from the cache or by fetchDevAbility from the camera.
     * Until one of them succeeds this is null, and the volume bar listener ignores drags.
     */
    var devAbility: DevAbility? = null
    /**
     * Last pair read by getMirrorAndFlip: index 0 is the horizontal (mirror) value and index 1 the
     * vertical (flip) value. Either element may be null.
     */
    private var mirrorAndFlips: Array<Int?>? = null
    override fun getlayoutId(): Int {
        return R.layout.activity_super_setting
    }

    /**
     * Sets the title, reads the device, resolves the camera and then starts the load chain and
     * wires the listeners. When no camera is cached, a message is shown but getCameraInfo and
     * initClick still run: the first returns at once, and the listeners' calls send nothing.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val tv_title = findViewById(R.id.title_tv) as TextView
        tv_title.text = "高级设置"
        // The cast throws if the extra is missing or is not a DeviceEntity.
        dev = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        if (dev != null) {
            if (MyApplication.getInstance().getCache(dev.uid) != null) {
                camera = MyApplication.getInstance().getCache(dev.uid) as IvyCamera
                // Posted to the "camera" LiveEventBus channel only when the cache lookup found a
                // camera, carrying this uid and the first argument 128 as given.
                val message = CameraLoginSuccessMsg(128, dev.uid)
                LiveEventBus.get<Any>("camera").post(message)
            } else {
                showMsg("camera不存在")
            }
            getCameraInfo()
            initClick()
        }
    }

    /**
     * Attaches one listener per row, each mapping a UI value to a single camera call. Writes sent
     * with a null callback ignore the result. Writes routed through the private set helpers show
     * loading and hide it again when a callback arrives.
     */
    private fun initClick() {
        findViewById<ImageView>(R.id.back_img).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // 夜视设置
        val infraredSwitch = findViewById<LinearSwitchView>(R.id.infrared_switch)
        infraredSwitch.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                if (isChecked) {
                    // On sends (1, 1) and off sends (0, 1); the second argument is the same both
                    // ways. getInfraredLed shows the switch as on only when both values read back
                    // are 1.
                    camera?.setInfraredLed(1, 1, null)
                } else {
                    camera?.setInfraredLed(0, 1, null)
                }
            }
        })
        // 能源频率设置
        val powerArrow = findViewById<LinearArrowView>(R.id.power_arrow)
        // Opens a separate screen through AppManager.jump; no camera call is made here.
        powerArrow!!.setOnClickListener {
            AppManager.jump(EnergyHzActivity::class.java)
        }
        // 时间同步
        val timeSynArrow = findViewById<LinearArrowView>(R.id.time_syn_arrow)
        // Runs setSystemTime. The row's text changes only after the camera confirms the write.
        timeSynArrow!!.setOnClickListener { setSystemTime() }
        // 网络自适应
        val network = findViewById<LinearSwitchView>(R.id.net_switch)
        network.setOnCheckedChangeListener (object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                // The boolean goes straight to the SDK with a null callback, so no loading
                // indicator is shown and no result is handled here.
                camera?.setNetworkAutoAdapt(isChecked, null)
            }
        })
        // 宽动态开关
        val wdr = findViewById<LinearSwitchView>(R.id.wdr_switch)
        wdr.setOnCheckedChangeListener (object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                setWDRMode(isChecked)
            }
        })
        // 语音提示
        val voiceTips = findViewById<LinearSwitchView>(R.id.voice_tips_switch)
        voiceTips.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                setVoiceTipState(isChecked)
            }
        })
        // 方向调节-垂直
        val vertical = findViewById<LinearSwitchView>(R.id.vertical_switch)
        vertical.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                setFlip(isChecked)
            }
        })
        // 方向调节-水平
        val horizontal = findViewById<LinearSwitchView>(R.id.horizontal_switch)
        horizontal.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                setMirror(isChecked)
            }
        })
        // 音量调节
        val voiceSeekBar = findViewById<RangeSeekBar>(R.id.voice_seekBar)
        voiceSeekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // Only user drags write to the camera, so setProgress calls from getSpeskVolume
                // and getAudioVolume do not send the value they just read back to the device.
                if (isFromUser) {
                    devAbility?.let {
                        // Uses the same priority as showViewByDevAbility: talk volume when
                        // supported, otherwise media volume. The left thumb's progress is
                        // truncated by toInt, so 37.8 is sent as 37.
                        if (it.isEnableSpeakVolume) {
                            //通话音量
                            camera?.setSpeakVolume(findViewById<RangeSeekBar>(R.id.voice_seekBar).leftSeekBar.progress.toInt(), null)
                        } else {
                            // 媒体音量
                            camera?.setAudioVolume(findViewById<RangeSeekBar>(R.id.voice_seekBar).leftSeekBar.progress.toInt(), null)
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            }
        })

        // 时间戳
        val timeSwitch = findViewById<LinearSwitchView>(R.id.time_switch)
        timeSwitch.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isEnableTimeStamp: Boolean) {
                // Writes only after getOSDSetting has stored the object. It changes that shared
                // object and resends all of it, so the other flag goes out with its current value:
                // enabling the timestamp while the name flag is 0 sends timestamp 1 with name 0.
                if (osdSetting != null) {
                    osdSetting?.isEnableTimeStamp = (if (isEnableTimeStamp) 1 else 0)
                    camera?.setOSDSetting(osdSetting, null)
                }
            }
        })
        // 设备名字
        val nameSwitch = findViewById<LinearSwitchView>(R.id.name_switch)
        nameSwitch.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isEnableDevName: Boolean) {
                // Same pattern as the timestamp switch, this time changing only the device-name
                // flag on the shared object.
                if (osdSetting != null) {
                    osdSetting?.isEnableDevName = (if (isEnableDevName) 1 else 0)
                    camera?.setOSDSetting(osdSetting, null)
                }
            }
        })
        // 状态灯
        val lightSwitch = findViewById<LinearSwitchView>(R.id.light_switch)
        lightSwitch.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                setLedEnableState(isChecked)
            }
        })
    }

    /**
     * Writes the status light as 1 or 0. Loading is tagged with this class's simple name and
     * hidden on success, error or login error, so any callback clears the indicator.
     */
    private fun setLedEnableState(isChecked: Boolean) {
        if (camera == null) return
        showLoading(SuperSettingActivity::class.java.simpleName)
        camera?.setLedEnableState(if (isChecked) 1 else 0, object : ISdkCallback<Any> {
                override fun onSuccess(t: Any?) {
                    hideLoading()
                }

                override fun onError(errorCode: Int) {
                    hideLoading()
                }

                override fun onLoginError(errorCode: Int) {
                    hideLoading()
                }
            })
    }

    /**
     * Backs the horizontal switch and writes the value that getMirrorAndFlip later reads at index
     * 0.
     */
    private fun setMirror(isChecked: Boolean) {
        if (camera == null) return
        showLoading(SuperSettingActivity::class.java.simpleName)
        camera?.setMirror(if (isChecked) 1 else 0, object : ISdkCallback<Int> {
                override fun onSuccess(t: Int?) {
                    hideLoading()
                }

                override fun onError(errorCode: Int) {
                    hideLoading()
                }

                override fun onLoginError(errorCode: Int) {
                    hideLoading()
                }
            })
    }

    /**
     * Backs the vertical switch and writes the value that getMirrorAndFlip later reads at index 1.
     */
    private fun setFlip(isChecked: Boolean) {
        if (camera == null) return
        showLoading(SuperSettingActivity::class.java.simpleName)
        camera?.setFlip(if (isChecked) 1 else 0, object :ISdkCallback<Int>{
            override fun onSuccess(t: Int?) {
                hideLoading()
            }

            override fun onError(errorCode: Int) {
                hideLoading()
            }

            override fun onLoginError(errorCode: Int) {
                hideLoading()
            }
        })
    }

    /**
     * Passes the boolean as is, with no camera check and no showLoading call. When the camera is
     * null, nothing is sent and no callback runs.
     */
    private fun setVoiceTipState(isChecked: Boolean) {
        camera?.setVoiceTipState(isChecked, object : ISdkCallback<Any> {
            override fun onSuccess(p0: Any?) {
                hideLoading()
            }

            override fun onLoginError(p0: Int) {
                hideLoading()
            }

            override fun onError(errorCode: Int) {
                hideLoading()
            }
        })
    }

    /**
     * 设置宽动态
     */
    private fun setWDRMode(open: Boolean) {
        // Sends a boolean, while getWDRMode reads the state back as an Int that is compared with
        // 1.
        if (camera == null) return
        showLoading(SuperSettingActivity::class.java.simpleName)
        camera?.setWDRMode(open, object : ISdkCallback<Any> {
            override fun onSuccess(info: Any?) {
                hideLoading()
            }

            override fun onError(errorCode: Int) {
                hideLoading()
            }

            override fun onLoginError(errorCode: Int) {
                hideLoading()
            }
        })
    }

    /**
     * 同步摄像头时间
     */

    private fun setSystemTime() {
        // Two-step round trip. It reads the camera's DevSystemTime, sets timeSource to 0 and
        // timeZone to -28800 on that object, and writes it back with its other fields as read. A
        // null read result skips the write. Only a successful write refreshes the row through
        // setCurrentTime.
        if (camera == null) return
        showLoading(SuperSettingActivity::class.java.simpleName)
        camera?.getSystemTime(object : ISdkCallback<DevSystemTime> {
            override fun onSuccess(t: DevSystemTime?) {

                t?.let {
                    it.timeSource = 0
                    it.timeZone = -28800
                    camera?.setSystemTime(it, object : ISdkCallback<DevSystemTime> {
                        override fun onSuccess(t: DevSystemTime?) {
                            hideLoading()
                            // The row shows the phone's clock at this moment, not a value taken
                            // from the camera.
                            setCurrentTime()
                        }

                        override fun onError(errorCode: Int) {
                            hideLoading()
                        }

                        override fun onLoginError(errorCode: Int) {
                            hideLoading()
                        }
                    })
                }
            }

            override fun onError(errorCode: Int) {
                hideLoading()
            }

            override fun onLoginError(errorCode: Int) {
                hideLoading()
            }
        })

    }

    //获取摄像头信息
    private fun getCameraInfo() {
        // Start of the load chain. The DevInfo content is not used; a success only triggers the
        // ability lookup. An error or login error shows the code and ends the chain, so no row is
        // set up and no current value is read.
        if (camera == null) return
        showLoading(SuperSettingActivity::class.java.simpleName)
        camera?.getDevInfo(object : ISdkCallback<DevInfo> {
            override fun onSuccess(info: DevInfo?) {
                hideLoading()

                // Cache key is the camera uid followed by the literal suffix "devAblity", spelled
                // as written here.
                if (MyApplication.getInstance().getCache(camera!!.uid + "devAblity") != null) {

                    // A cache hit avoids a second request. fetchDevAbility keeps its result only
                    // in the field and does not add it to the cache.
                    devAbility = MyApplication.getInstance().getCache(camera!!.uid + "devAblity") as DevAbility
                    showViewByDevAbility()
                } else {
                    fetchDevAbility()
                }
            }

            override fun onError(errorCode: Int) {
                hideLoading()
                showLoginErrorMsg("$errorCode")
            }

            override fun onLoginError(errorCode: Int) {
                hideLoading()
                showLoginErrorMsg("$errorCode")
            }
        })
    }

    /**
     * Shows no loading indicator. A null ability passes on to showViewByDevAbility, which then
     * skips every row but still reads the camera time.
     */
    private fun fetchDevAbility() {
        camera?.getDevAbility(object : ISdkCallback<DevAbility> {
            override fun onSuccess(ability: DevAbility?) {
                devAbility = ability
                showViewByDevAbility()
            }

            override fun onError(errorCode: Int) {
                showLoginErrorMsg("$errorCode")
            }

            override fun onLoginError(errorCode: Int) {
                showLoginErrorMsg("$errorCode")
            }
        })
    }

    /**
     * For each feature, shows or hides its row and requests the current value only when the
     * feature is supported, so unsupported features cause no request. For example, with
     * isEnableNightIRCut true but bNightVisionSchedule false, the night-vision row is hidden and
     * getInfraredLed is not called.
     */
    private fun showViewByDevAbility() {

        devAbility?.let {
            val infraredSwitch =
                findViewById<LinearSwitchView>(R.id.infrared_switch)
            infraredSwitch.setVisibility(if (it.isEnableNightIRCut && it.bNightVisionSchedule) View.VISIBLE else View.GONE)
            if (it.isEnableNightIRCut && it.bNightVisionSchedule) {
                getInfraredLed()
            }
            val timeSwitch =
                findViewById<LinearSwitchView>(R.id.time_switch)
            timeSwitch.setVisibility(if (it.isEnableShowDeviceTime) View.VISIBLE else View.GONE)
            val nameSwitch =
                findViewById<LinearSwitchView>(R.id.name_switch)
            nameSwitch.setVisibility(if (it.isEnableSHowDeviceName) View.VISIBLE else View.GONE)
            // One OSD read serves both the timestamp and the device-name switches, and it runs if
            // either one is visible.
            if (it.isEnableShowDeviceTime || it.isEnableSHowDeviceName) {
                getOSDSetting()
            }

            val networkSwitch =
                findViewById<LinearSwitchView>(R.id.net_switch)
            networkSwitch.setVisibility(if(it.bNetworkAdapter) View.VISIBLE else View.GONE )
            if(it.bNetworkAdapter){
                getNetworkAutoAdapt()
            }

            val wdrSwitch =
                findViewById<LinearSwitchView>(R.id.wdr_switch)
            wdrSwitch.setVisibility(if(it.isEnableWdr) View.VISIBLE else View.GONE )
            if(it.isEnableWdr){
                getWDRMode()
            }

            val lightSwitch =
                findViewById<LinearSwitchView>(R.id.light_switch)
            lightSwitch.setVisibility(if(it.isEnableLedOnOff) View.VISIBLE else  View.GONE)
            if(it.isEnableLedOnOff){
                getLedEnableState()
            }

            // Hides the tips section title only when both of its rows, status light and voice
            // tips, are unsupported. This code never sets the title to visible.
            if (!it.isEnableLedOnOff && !it.isEnableIpcTipVoice) {
                val title =
                    findViewById<TextView>(R.id.tips_setting_title)
                title.setVisibility(View.GONE)
            }

            val voiceTipsSwitch =
                findViewById<LinearSwitchView>(R.id.voice_tips_switch)
            voiceTipsSwitch.setVisibility(if (it.isEnableIpcTipVoice) View.VISIBLE else View.GONE)
            if(it.isEnableIpcTipVoice){
                getVoiceTipState()
            }

            val verticalSwitch =
                findViewById<LinearSwitchView>(R.id.vertical_switch)
            verticalSwitch.setVisibility(if (it.isEnableFlip) View.VISIBLE else View.GONE)

            val horizontalSwitch =
                findViewById<LinearSwitchView>(R.id.horizontal_switch)
            horizontalSwitch.setVisibility(if (it.isEnableMirror) View.VISIBLE else View.GONE)

            // A single read fills both direction switches, whichever of the two is visible.
            if(it.isEnableFlip || it.isEnableMirror){
                getMirrorAndFlip()
            }

            val voice =
                findViewById<LinearLayout>(R.id.voice_ll)
            // The volume row and its title appear if either kind of volume is supported. When both
            // are, talk volume is read, which matches the listener's branch.
            voice.setVisibility(if (it.isEnableSpeakVolume || it.audioFlag) View.VISIBLE else View.GONE)
            val voiceTv =
                findViewById<TextView>(R.id.voice_title_tv)
            voiceTv.setVisibility(if (it.isEnableSpeakVolume || it.audioFlag) View.VISIBLE else View.GONE)
            if(it.isEnableSpeakVolume){
                getSpeskVolume()
            }else if (it.audioFlag && !it.isEnableSpeakVolume){
                getAudioVolume()
            }
        }
        // Runs on every call, even when devAbility is null, so loading the abilities also reads
        // the camera's clock. The device time settings change only when the user taps sync.
        getSystemTime()
    }

    /**
     * 获取对讲音量
     */
    private fun getSpeskVolume() {
        // Puts the talk volume into the shared seek bar. Errors leave the bar where it was.
        camera?.getSpeakVolume(object : ISdkCallback<Int> {
            override fun onSuccess(t: Int?) {
                findViewById<RangeSeekBar>(R.id.voice_seekBar).setProgress(t!!.toFloat())
            }

            override fun onError(errorCode: Int) {
            }

            override fun onLoginError(errorCode: Int) {
            }
        })
    }

    /**
     * Shared OSD object, null until getOSDSetting succeeds. Both OSD switches change and resend
     * this object, so fields they do not touch go back to the camera as it returned them.
     */
    var osdSetting: OSDSetting? = null
    /**
     * 获取摄像头时间和名字
     */
    private fun getOSDSetting() {
        // Stores the returned object first, then sets the switches: 1 means enabled, and any other
        // value leaves the switch unchecked.
        camera?.getOSDSetting(object : ISdkCallback<OSDSetting> {
            override fun onSuccess(osd: OSDSetting?) {
                osdSetting = osd
                osdSetting?.let {
                    findViewById<LinearSwitchView>(R.id.time_switch).setChecked(it.isEnableTimeStamp == 1)
                    findViewById<LinearSwitchView>(R.id.name_switch).setChecked(it.isEnableDevName == 1)
                }
            }

            override fun onError(errorCode: Int) {
            }

            override fun onLoginError(errorCode: Int) {
            }
        })
    }


    /**
     * 获取摄像头状态灯
     */
    private fun getLedEnableState() {
        // The switch is checked only for 1; null or any other value leaves it unchecked.
        camera?.getLedEnableState(object : ISdkCallback<Int> {
            override fun onSuccess(p0: Int?) {
                findViewById<LinearSwitchView>(R.id.light_switch).setChecked(p0 == 1)
            }

            override fun onLoginError(p0: Int) {
            }

            override fun onError(errorCode: Int) {
            }
        })
    }
    /**
     * 获取媒体音量
     */
    private fun getAudioVolume() {
        // Media volume goes into the same seek bar as talk volume. showViewByDevAbility calls only
        // one of the two getters.
        camera?.getAudioVolume(object : ISdkCallback<Int> {
            override fun onSuccess(t: Int?) {
                findViewById<RangeSeekBar>(R.id.voice_seekBar).setProgress(t!!.toFloat())
            }

            override fun onError(errorCode: Int) {
            }

            override fun onLoginError(errorCode: Int) {
            }
        })
    }

    /**
     *  获取摄像头方向调节
     *          mirrorAndFlip[0] -水平,mirrorAndFlip[1] - 垂直
     */
    private fun getMirrorAndFlip() {
        // Keeps the returned pair and maps it to the switches, with a null element counted as 0.
        // For example, [1, null] checks horizontal and unchecks vertical.
        camera?.getMirrorAndFlip(object : ISdkCallback<Array<Int?>> {
            override fun onSuccess(mirrorAndFlip: Array<Int?>?) {
                mirrorAndFlips = mirrorAndFlip
                mirrorAndFlips?.let {

                    val flip = it[1] ?: 0
                    val mirror = it[0] ?: 0
                    findViewById<LinearSwitchView>(R.id.vertical_switch).setChecked(flip == 1)
                    findViewById<LinearSwitchView>(R.id.horizontal_switch).setChecked(mirror == 1)
                }
            }

            override fun onError(errorCode: Int) {
            }

            override fun onLoginError(errorCode: Int) {
            }
        })
    }

    /**
     * 获取摄像头语音播报状态
     */
    private fun getVoiceTipState() {
        // Voice tips count as on only for 1, the same rule the other switch readers use.
        camera?.getVoiceTipState(object : ISdkCallback<Int?> {
            override fun onSuccess(p0: Int?) {
                findViewById<LinearSwitchView>(R.id.voice_tips_switch).setChecked(p0 == 1)
            }

            override fun onLoginError(p0: Int) {
            }

            override fun onError(errorCode: Int) {
            }
        })
    }

    /**
     * 获取宽动态
     */
    private fun getWDRMode() {
        // WDR shows as on only when the value read is 1.
        camera?.getWDRMode(object :ISdkCallback<Int> {
             override fun onSuccess(wdr: Int?) {
                 findViewById<LinearSwitchView>(R.id.wdr_switch).setChecked(wdr == 1)
            }

            override fun onError(errorCode: Int) {
            }

            override fun onLoginError(errorCode: Int) {
            }
        })
    }

    /**
     * 获取网络自适应
     */
    private fun getNetworkAutoAdapt() {
        // Network adaptation shows as on only when the value read is 1.
        camera?.getNetworkAutoAdapt(object : ISdkCallback<Int?> {
            override fun onSuccess(p0: Int?) {
                findViewById<LinearSwitchView>(R.id.net_switch).setChecked(p0 == 1)
            }

            override fun onError(errorCode: Int) {
            }

            override fun onLoginError(errorCode: Int) {
            }
        })
    }

    /**
     * 获取摄像头时间
     */
    private fun getSystemTime() {
        // Only logs the camera's date and time and then shows the phone's time in the row. Errors
        // are only logged, and the row text stays as it was.
        camera?.getSystemTime(object : ISdkCallback<DevSystemTime> {
            override fun onSuccess(p0: DevSystemTime?) {

                logUtils(
                    "时间",
                    p0!!.year.toString() + "年" + p0.mon.toString() + "月" + p0.day.toString() + "日" + p0.hour + ":" + p0.minute + ":" + p0.sec
                )
                setCurrentTime()
            }

            override fun onError(errorCode: Int) {
                logUtils("时间", "onError$errorCode")
            }

            override fun onLoginError(errorCode: Int) {
                logUtils("时间", "onLoginError$errorCode")
            }
        })
    }


    /**
     * Formats the phone's current time with the default locale and time zone as year/month/day and
     * 24-hour hour:minute, then puts it in the time sync row.
     */
    fun setCurrentTime(){
        val currentTime = Date()
        val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm")
        val dateString = formatter.format(currentTime)
        val timesynArrow = findViewById<LinearArrowView>(R.id.time_syn_arrow)
        timesynArrow.setRightContent(dateString)
    }

    /**
     * 夜视设置
     */
    private fun getInfraredLed() {
        // Called only when both night-vision ability flags are set. An error or login error leaves
        // the switch unchanged.
        camera?.getInfraredLed(object : ISdkCallback<Array<Int>> {
            override fun onSuccess(p0: Array<Int>?) {
                val infraredSwitch = findViewById<LinearSwitchView>(R.id.infrared_switch)
                // On is what the switch writes: mode 1 with the light on.
                infraredSwitch.setChecked(p0!![0] == 1 && p0[1] == 1)
            }

            override fun onError(errorCode: Int) {
            }

            override fun onLoginError(errorCode: Int) {
            }
        })
    }

    /**
     * Adds nothing beyond the base class; SDK callbacks still pending at this point are not
     * detached here.
     */
    override fun onDestroy() {
        super.onDestroy()
    }


    private fun initCamera() {
    }
}
