/*
 * Sends the phone's Wi-Fi name and password to a camera as a sound wave, then registers the camera
 * with the cloud account once it shows up on the local network. Each "发送声波" tap asks the SDK to
 * play the wave, records the microphone only to draw a waveform, and posts a message that ends the
 * send 12 seconds later. The first tap also starts a once-a-second LAN discovery poll for the
 * camera's uid. A match starts a chain that fills the shared camera, devInfo and devAblity fields:
 * device info, optionally new credentials, device abilities, the cloud add and optional push
 * setup. The chain ends by opening the rename screen or by hiding the loading view.
 */
package com.melrarel.cloudhome.activity.add_equipment.sound

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioFormat
import android.media.AudioManager
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.dordato.ipclibrary.model.DevAbility
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.DiscoveryDev
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.dordato.ipclibrary.sdk.SDKManager
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.add_equipment.UpdateDeviceNameActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.exception.DefaultErrorException
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.dialog.SoundRegisterDialog
import com.melrarel.cloudhome.entity.DiscoverStatueDev
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.utils.SignUtils
import com.melrarel.cloudhome.utils.StatusBarUtil
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_sound_save_add_entry.*
import tech.oom.idealrecorder.IdealRecorder
import tech.oom.idealrecorder.StatusListener

class SoundSaveAddEntryActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read from the launching intent in initView; if an extra is absent the value falls back to
     * "886".
     */
    lateinit var wifi_name: String
    lateinit var wifi_password: String
    lateinit var uid: String

    lateinit var idealRecorder: IdealRecorder
    lateinit var recordConfig: IdealRecorder.RecordConfig
    lateinit var handler: Handler
    /**
     * Set when a discovery poll starts and cleared by hideLoading, so repeated taps reuse one poll
     * until an add chain ends.
     */
    var isStart = false

    /**
     * next_tv moves the screen from the intro step to the sending step, and play_tv starts a send
     * once permissions are granted.
     */
    override fun onClick(v: View) {
        if (v == no_success_tv) {
            SoundRegisterDialog(mContext).show()
        } else if (v == next_tv) {
            next_tv.visibility = View.GONE
            ipc_img.visibility = View.GONE
            no_success_tv.visibility = View.VISIBLE
            play_tv.visibility = View.VISIBLE
            step_tips_tv1.text = "点击\"发送声波\"按钮"
            step_tips_tv2.text = "没听到\"接受成功\"?\n再点击\"发送声波\"按钮试试"

        } else if (v == play_tv) {
            XXPermissions.with(this)
                .permission(
                    Permission.RECORD_AUDIO,
                    Permission.READ_EXTERNAL_STORAGE,
                    Permission.WRITE_EXTERNAL_STORAGE
                )
                .request(object : OnPermissionCallback {
                    // Sending starts only when every requested permission is granted; a partial
                    // grant does nothing.
                    override fun onGranted(permissions: List<String>, all: Boolean) {
                        if (all) {
                            playCanDeal()
                        }
                    }

                    // A permanent denial opens the system permission page; the return from it is
                    // handled in onActivityResult.
                    override fun onDenied(permissions: List<String>, never: Boolean) {
                        if (never) {
                            showMsg("请开启录音权限")
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(this@SoundSaveAddEntryActivity, permissions)
                        }
                    }
                })
        } else if (v == back_img) {
            this.onBackPressed()
        }
    }

    /**
     * On return with request code 1025, the permissions are checked again, and the send starts if
     * they pass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1025) {
            if (XXPermissions.isGranted(this, Permission.RECORD_AUDIO)&&XXPermissions.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE)&&XXPermissions.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE)) {
                playCanDeal()
            }
        }
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_sound_save_add_entry
    }

    override fun beforeInitView() {
        super.beforeInitView()
        //白色状态栏
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    /**
     * Hides the send button so the 12-second send cannot be restarted. It is shown again when the
     * handler gets what == 1 after 12 * 1000 = 12000 ms.
     */
    private fun playCanDeal() {
        play_tv.visibility = View.GONE
        startPlay()
        //12秒后停止发送
        var message = Message.obtain()
        message.what = 1
        handler.sendMessageDelayed(message, 12 * 1000)
        step_tips_tv1.text = "正在发送声波..."
        step_tips_tv2.text = ""
    }

    /**
     * Builds the handler before initRecorder, and both must exist before any click reaches
     * playCanDeal or onDestroy. The handler is created without an explicit Looper, so it runs on
     * the looper of the thread that calls initView.
     */
    override fun initView(savedInstanceState: Bundle?) {
        wifi_name = intent.getStringExtra("wifi_name") ?: "886"
        wifi_password = intent.getStringExtra("wifi_password") ?: "886"
        uid = intent.getStringExtra("uid") ?: "886"
        initClick()
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // The delayed what == 1 message ends the send: it stops the recorder, shows the
                // button again and tells the user to listen for the camera's confirmation tone.
                if (msg.what == 1) {
                    play_tv.visibility = View.VISIBLE
                    idealRecorder.stop()
                    step_tips_tv1.text = "发送完毕，等待摄像机发出"
                    step_tips_tv2.text = "“接受成功”的提示音\n如果没听到提示，请再次发送"

                }
            }
        }
        //声波录制
        initRecorder()
    }

    /**
     * Captures the microphone as 22050 Hz mono 16-bit PCM; the samples only feed wave_view.
     */
    private fun initRecorder() {
        idealRecorder = IdealRecorder.getInstance()
        recordConfig =
            IdealRecorder.RecordConfig(MediaRecorder.AudioSource.MIC, 22050, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
    }

    private fun initClick() {
        no_success_tv.setOnClickListener(this)
        next_tv.setOnClickListener(this)
        play_tv.setOnClickListener(this)
        back_img.setOnClickListener(this)
    }

    /**
     * Removing pending messages keeps the 12-second stop message from touching views after the
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        idealRecorder.stop()
        handler.removeCallbacksAndMessages(null)
        // A camera cached under its uid stays open so it can be reused.
        if (camera != null && MyApplication.getInstance().getCache(camera!!.uid) !== camera) {
            camera?.destroyBySyn()
        }
    }

    // Every end of the add chain hides the loading view: after a failed chain the next
    // "发送声波" tap starts a new discovery, so the device can be added again.
    override fun hideLoading() {
        super.hideLoading()
        isStart = false
    }

    /**
     * 发送声波
     */
    fun startPlay() {
        val sdkManager = SDKManager.getInstance()
        sdkManager.startSoundWaveAdd(uid, wifi_name, wifi_password, 1)
        //录音
        record()
        //发现设备
        if (!isStart) {
            isStart = true
            tryDiscoveryDeviceInWLAN()
        }
    }

    /**
     * With the maximum time set to Int.MAX_VALUE, recording ends only through the handler's stop
     * after 12 seconds or through onDestroy.
     */
    private fun record() {
        idealRecorder.setRecordConfig(recordConfig)
            .setMaxRecordTime(Int.MAX_VALUE)
            .setVolumeInterval(200)
        idealRecorder.setStatusListener(statusListener)
        idealRecorder.start()
    }

    /**
     * Callbacks are raised by IdealRecorder, and they update wave_view and show toasts.
     */
    private val statusListener = object : StatusListener {
        override fun onStartRecording() {
            wave_view.visibility = View.VISIBLE
            val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val nowVolume: Int = am.getStreamVolume(AudioManager.STREAM_MUSIC)
            val maxVolume: Int = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // The zero check comes first, which avoids dividing by zero. Integer division means
            // that with a maximum of 15, a volume of 4 gives 3 with no warning, while 3 gives 5
            // and shows the warning.
            if (nowVolume == 0 || maxVolume / nowVolume > 3) {
                showMsg("手机音量较小，请调大后发送声波")
            }
        }

        override fun onStopRecording() {
            wave_view.visibility = View.GONE
        }

        override fun onRecordData(data: ShortArray?, length: Int) {
            // Only every 60th sample is drawn: a 1200-sample buffer adds the samples at 0, 60 and
            // so on up to 1140, 20 points in all. Each call assumes data is non-null.
            for (i in 0 until length step 60) {
                wave_view.addData(data!![i])
            }
        }

        override fun onVoiceVolume(volume: Int) {

        }

        override fun onRecordError(code: Int, errorMsg: String?) {

        }

        override fun onFileSaveFailed(error: String?) {
        }

        override fun onFileSaveSuccess(fileUri: String?) {
        }
    }


    /**
     * 查找设备
     */
    private fun tryDiscoveryDeviceInWLAN() {
        // isAdd belongs to this one poll. Once it is set, later ticks do nothing, but the interval
        // keeps ticking until baseDisposable is disposed. A failed chain therefore needs a new
        // poll, which the next tap starts after hideLoading clears isStart.
        var isAdd = false
        // The first tick comes after 2 seconds, then one comes every second, and each tick asks
        // the SDK for the devices it currently sees on the LAN.
        Observable.interval(2, 1, TimeUnit.SECONDS)
            .subscribe(object : CloudObserver<Long?>(baseDisposable) {
                override fun onNext(t: Long?) {
                    if (!isAdd) {
                        val discoveryDevs: Array<DiscoveryDev>? = SDKManager.getInstance().discoveryDeviceInWLAN()
                        if (discoveryDevs != null) {
                            for (item in discoveryDevs) {
                                // Only a device reporting the uid passed in the intent is taken,
                                // and only the first match per poll.
                                if (item.uid == uid) {
                                    if (isAdd) {
                                        return
                                    }
                                    isAdd = true
                                    // Loading stays visible through the whole DevInfo, DevAbility
                                    // and cloud chain; each failure path hides it. The ticks
                                    // come on a timer thread: the chain starts on the main one.
                                    runOnUiThread {
                                        showLoading("SoundSaveAddEntryActivity")
                                        getBaseInfo(item)
                                    }

                                }

                            }
                        }
                    }
                }

            })
    }

    var camera: IvyCamera? = null
    var devInfo: DevInfo? = null
    var devAblity: DevAbility? = null

    /**
     *  获取数据
     */
    fun getBaseInfo(mk: DiscoveryDev) {
        if (MyApplication.getInstance().getCache(mk.uid) != null) {
            camera = MyApplication.getInstance().getCache(mk.uid) as IvyCamera
        }
        if (camera == null) {
            camera = IvyCamera()
            camera!!.uid = mk.uid
            camera!!.usrName = "admin"
            camera!!.password = SDKManager.getInstance().getUnfeelingPassword(mk.uid)
        }
        getDeInfo(mk)
    }

    /**
     * 获取DevAbility
     */
    private fun getDevAbility(mk: DiscoveryDev) {
        camera?.getDevAbility(object : ISdkCallback<DevAbility> {
            override fun onSuccess(p0: DevAbility?) {
                devAblity = p0
                MyApplication.getInstance().putCache(camera!!.uid + "devAblity", devAblity)
                logUtils("DevAbility--->", Gson().toJson(devAblity))
                addEquipmentToCloud(mk)
            }

            override fun onError(p0: Int) {
                logUtils("DevAbility失败onError--->", p0.toString())
                hideLoading()
            }

            override fun onLoginError(p0: Int) {
                hideLoading()
                logUtils("DevAbility失败onLoginError--->", p0.toString())
            }

        })
    }

    /**
     * 设备信息
     */
    private fun getDeInfo(mk: DiscoveryDev) {
        camera?.getDevInfo(object : ISdkCallback<DevInfo> {
            override fun onSuccess(devInfo: DevInfo) {
                this@SoundSaveAddEntryActivity.devInfo = devInfo
                logUtils("DevInfo--->", Gson().toJson(this@SoundSaveAddEntryActivity.devInfo))
                // The device's own mac, name and uid replace the discovery values, so the cloud
                // request and the rename screen use what the camera reports.
                mk.mac = devInfo.mac
                mk.name = devInfo.devName
                mk.uid = devInfo.uid
                getDevAbility(mk)
            }

            override fun onLoginError(errorCode: Int) {
                logUtils("DevInfo--->onLoginError", errorCode.toString())
                // Login error 15 is the one code routed to a credential change. Any other login
                // error shows its code and ends the chain.
                if (errorCode == 15) {
                    modifyUsrNamePwd(mk)
                } else {
                    showLoginErrorMsg(errorCode.toString())
                    hideLoading()
                }
            }

            override fun onError(errorCode: Int) {
                logUtils("DevInfo--->onError", errorCode.toString())
                hideLoading()
            }
        })
    }

    /**
     * 修改用户名密码
     */
    private fun modifyUsrNamePwd(mk: DiscoveryDev) {
        val password = SignUtils.newDevicePassword()
        camera?.modifyUsrNameAndPwd("cloud_user", password, object : ISdkCallback<Any> {
            override fun onSuccess(p0: Any?) {
                //修改用户密码成功，销毁原对象，用最新用户名密码生成新对象
                camera?.destroyBySyn()
                camera = IvyCamera()
                camera?.uid = mk.uid
                camera?.usrName = "cloud_user"
                camera?.password = password
                MyApplication.getInstance().putCache(mk.uid, camera)
                getBaseInfo(mk)
                logUtils("modifyUsrNameAndPwd--->成功", "成功")
            }

            override fun onError(p0: Int) {
                hideLoading()
                logUtils("modifyUsrNameAndPwd--->onError", "失败码$p0")
            }

            override fun onLoginError(p0: Int) {
                hideLoading()
                logUtils("modifyUsrNameAndPwd--->onLoginError", "失败码$p0")
            }
        })
    }


    /**
     * 添加设备到公司服务器
     */
    @Synchronized
    fun addEquipmentToCloud(mk: DiscoveryDev) {
        val mkey = HashMap<String, String>()
        val cloudData = DiscoverStatueDev()
        cloudData.password = this@SoundSaveAddEntryActivity.camera?.password
        cloudData.userName = this@SoundSaveAddEntryActivity.camera?.usrName
        cloudData.version = mk.version
        cloudData.ip = mk.ip
        cloudData.mask = mk.mask
        cloudData.dns = mk.dns
        cloudData.port = mk.port
        cloudData.mac = mk.mac
        cloudData.uid = mk.uid
        cloudData.name = mk.name
        cloudData.state = mk.state
        mkey["clientId"] = "CLIENT_ID_PLACEHOLDER"
        mkey["openId"] = Constant.OPENID
        mkey["accessToken"] = Constant.ACCESSTOKEN
        mkey["macAddr"] = cloudData.mac
        mkey["ipcUid"] = cloudData.uid
        mkey["deviceName"] = cloudData.name
        mkey["username"] = cloudData.userName
        // The password is sent encoded through SignUtils.base64En, not as the plain text held in
        // cloudData.
        mkey["password"] = SignUtils.base64En(cloudData.password)
        // The three ability flags become string codes: push maps to "2" or "0", storage and rich
        // push map to "1" or "0".
        mkey["hasusertag"] = if (this@SoundSaveAddEntryActivity.devAblity!!.enableFoscamPush) "2" else "0"
        mkey["supportStore"] = if (this@SoundSaveAddEntryActivity.devAblity!!.enableFoscamStorage) "1" else "0"
        mkey["supportRichMedia"] = if (this@SoundSaveAddEntryActivity.devAblity!!.enableFoscamRichPush) "1" else "0"
        mkey["productName"] = this@SoundSaveAddEntryActivity.devInfo!!.productName
        mkey["sysVersion"] = this@SoundSaveAddEntryActivity.devInfo!!.hardwareVersion
        mkey["appVersion"] = this@SoundSaveAddEntryActivity.devInfo!!.firmwareVersion
        mkey["oemCode"] = "9000"
        mkey["appOemCode"] = "9000"
        CloudRepository.getIns().addOemDevice(mkey)
            .subscribe(object : CloudObserver<BaseEntity<Any?>>(baseDisposable) {
                // Success hides the loading view, configures push only if the device supports it,
                // then hands cloudData to the rename screen and closes this one.
                override fun onNext(t: BaseEntity<Any?>) {
                    hideLoading()
                    if (devAblity!!.enableFoscamPush) {
                        setPushConfig()
                    }
                    val intent = Intent(mContext, UpdateDeviceNameActivity::class.java)
                    intent.putExtra("device", cloudData)
                    startActivity(intent)
                    this@SoundSaveAddEntryActivity.finish()

                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    // Server error "020042" shows the "already added by another user" message.
                    // Other DefaultErrorException codes get no message here beyond what
                    // super.onError does, and any other exception shows "添加失败".
                    if (e is DefaultErrorException) {
                        if (e.errorCode.equals("020042")) {
                            showMsg("设备已被其他用户添加")
                        }
                    } else {
                        showMsg("添加失败")
                    }
                }

            })
    }

    fun setPushConfig() {
        val strarr = MyApplication.BASE_SERVER.sendMsgUrlSecure.replace("https://", "").split(":")
        val isWithURL = strarr.size > 1
        camera?.setPushConfig(MyApplication.BASE_SERVER.getTag(),
            MyApplication.BASE_SERVER.sendMsgUrlSecure,
            if (isWithURL) strarr[1].toInt() else 443,
            devAblity!!.enableFoscamRichPush,
            object : ISdkCallback<Any?> {
                // The push setup result is ignored. Every callback is empty, and the activity has
                // already finished by the time it arrives.
                override fun onSuccess(result: Any?) {}
                override fun onLoginError(errorCode: Int) {}
                override fun onError(errorCode: Int) {}
            })
    }


}
