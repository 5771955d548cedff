/*
 * Shows a camera's current firmware, asks the cloud for a newer build and runs an online upgrade
 * on the camera. initView reads the DeviceEntity from the intent and takes the IvyCamera from the
 * application cache. It registers this activity as the camera's observer and calls getCameraInfo,
 * which chains into getFirmwareVersion; the query result fills the layout through setView. The
 * update button's tag gates taps, and a tap sends setOnlineUpgrade with updateBean. Progress
 * arrives in update(), is re-posted to handler, parsed and applied by updateProgressView, and
 * onDestroy unregisters the observer.
 */
package com.melrarel.cloudhome.activity.setting

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import com.google.gson.Gson
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.entity.FirmUpdateProgressEntity
import com.melrarel.cloudhome.entity.cloudbackplay.HardUpBaseEntity
import com.melrarel.cloudhome.entity.cloudbackplay.HardUpEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.message.DeviceRefreshMessage
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_firm_update.*
import java.util.Observable
import java.util.Observer

class FirmUpdateActivity : BaseActivity(), Observer {
    /**
     * Assigned in initView only when the cache holds an entry for dev.uid; otherwise it stays
     * uninitialised, which is why onDestroy checks isInitialized.
     */
    lateinit var camera: IvyCamera
    private var devInfo: DevInfo? = null
    lateinit var dev: DeviceEntity
    /**
     * Set by setView from the first entry of the cloud firmware list; while it is null the update
     * button only shows a message.
     */
    var updateBean: HardUpEntity? = null
    /**
     * Only messages with what 42019 are handled. Their obj is re-posted to handler so the view
     * work runs on the main looper, because handler is created with the activity.
     */
    override fun update(o: Observable?, arg: Any?) {
        // arg must be a Message, or the cast throws ClassCastException.
        val message = arg as Message
        when (message.what) {
            42019//升级进度
            -> {
                logUtils("升级进度--", message.obj.toString())
                val msg = handler.obtainMessage(42019, message.obj)
                handler.sendMessage(msg)
            }
        }
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                42019 -> {
                    // The payload's toString() must be JSON matching FirmUpdateProgressEntity.
                    val gg = Gson().fromJson(msg.obj.toString(), FirmUpdateProgressEntity::class.java)
                    updateProgressView(gg)
                }

            }
        }
    }

    /**
     * Only errno 0 looks at state; every other errno restores the idle button and shows a message.
     * For example, errno 0, state 1, progress 37 sets the bar to 37 and its text to "37%".
     */
    private fun updateProgressView(gg: FirmUpdateProgressEntity) {
        when (gg.errno) {
            0 -> {//errno 错误码
                when (gg.state) {
                    // State 0 hides all upgrade controls, resets the camera configuration and
                    // posts DeviceRefreshMessage(132) on the bus key used to hide the firmware
                    // badge.
                    0 -> {
                        updating_rl.visibility = View.GONE
                        progress_bar.setProgress(0)
                        progress_bar.setText("")
                        no_exist_ll.visibility = View.VISIBLE
                        exist_ll.visibility = View.GONE
                        update_tv.visibility = View.GONE
                        deliver_view.visibility = View.GONE
                        showMsg("升级成功，请等待摄像机重启")
                        camera.resetConfiguration()
                        LiveEventBus.get<Any>("隐藏固件红点").post(DeviceRefreshMessage(132, "刷新"))
                    }
                    1 -> {//01 升级进行中
                        progress_bar.setProgress(gg.progress)
                        progress_bar.setText("${gg.progress}%")
                    }
                    2 -> {//02 升级状态失败
                        makeProcessInVisible()
                        showMsg("升级失败")
                    }
                    // State 3 fills the bar and calls getCameraInfo again, so the version query
                    // and the layout are refreshed.
                    3 -> {//升级完成
                        progress_bar.setProgress(100)
                        progress_bar.setText("100%")
                        camera.resetConfiguration()
                        getCameraInfo()
                    }
                }
            }
            1 -> {//网络错误
                makeProcessInVisible()
                showMsg("网络错误")
            }
            2 -> {//固件文件错误
                makeProcessInVisible()
                showMsg("固件文件有误")
            }
            255 -> {//固件内部错误
                makeProcessInVisible()
                showMsg("固件内部错误")
            }
            else -> {
                makeProcessInVisible()
                showMsg("升级失败")
            }
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        title_tv.text = "固件升级"
        back_img.setOnClickListener { onBackPressed() }

        // Tag "blue" marks the idle state. It is switched to "gray" before the command is sent, so
        // repeat taps do nothing until makeProcessInVisible sets "blue" again.
        update_tv.setOnClickListener {
            //执行更新操作
            if (update_tv.tag == "blue") {
                if(updateBean!==null) {

                    updating_rl.visibility = View.VISIBLE
                    progress_bar.setText("")
                    progress_bar.setProgress(0)
                    showMsg("请稍后")
                    update_tv.background = resources.getDrawable(R.drawable.gray_round_blue)
                    update_tv.tag = "gray"
                    // Progress and results arrive through update(); the callback only reports a
                    // command that could not be sent.
                    camera.setOnlineUpgrade(updateBean!!.downloadUri, object : ISdkCallback<Any> {
                        override fun onSuccess(result: Any?) {}

                        override fun onError(errorCode: Int) {
                            runOnUiThread {
                                makeProcessInVisible()
                                showMsg("升级失败")
                            }
                        }

                        override fun onLoginError(errorCode: Int) {
                            runOnUiThread {
                                makeProcessInVisible()
                                showMsg("登录失败")
                            }
                        }
                    })
                } else {
                    showMsg("暂无固件版本")
                }
            }

        }

        // The intent must carry a DeviceEntity under "ivyDevice", or the cast fails.
        dev = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        // If the cache has no camera, nothing else is loaded and camera stays uninitialised.
        if (MyApplication.getInstance().getCache(dev.uid) != null) {
            camera = MyApplication.getInstance().getCache(dev.uid) as IvyCamera
            LiveEventBus.get<Any>("camera").post(CameraLoginSuccessMsg(128, dev.uid))
            camera.addObserver(this)
            getCameraInfo()
        } else {
            showMsg("camera不存在")
        }
    }

    private fun getCameraInfo() {
        // Every callback below calls hideLoading, so the indicator closes on success, error or
        // login error.
        showLoading("FirmUpdateActivity")
        camera.getDevInfo(object : ISdkCallback<DevInfo> {
            override fun onSuccess(`object`: DevInfo) {
                hideLoading()
                devInfo = `object`
                // devInfo is stored before the chained query, which reads it to build the request.
                getFirmwareVersion()
            }

            override fun onError(errorCode: Int) {
                hideLoading()
                showMsg("获取设备信息失败")
            }

            override fun onLoginError(errorCode: Int) {
                hideLoading()
                showMsg("登录失败")
            }
        })
    }

    private fun getFirmwareVersion() {
        val map = HashMap<String, String?>()
        map["clientId"] = "oemkey"
        map["openId"] = Constant.OPENID
        map["accessToken"] = Constant.ACCESSTOKEN
        map["macAddr"] = dev.macAddr
        map["machineTypeName"] = devInfo!!.productName
        if (devInfo != null) {
            var sysVersion = devInfo!!.hardwareVersion
            val sysVersions = sysVersion.split(".")
            map["sysVersion1"] = sysVersions[0]
            map["sysVersion3"] = sysVersions[2]
            map["sysVersion4"] = sysVersions[3]
            var currentVersion = devInfo!!.firmwareVersion
            val versions = currentVersion.split(".")
            map["appVersion1"] = versions[0]
            map["appVersion3"] = versions[2]
            if (versions[3].contains("_")) {
                val versions1 = versions[3].split("_")
                map["appVersion4"] = versions1[0]
                // A lowercase "p" is removed if present; otherwise an uppercase "P" is removed, so
                // "P2" also yields "2".
                if (versions1[1].contains("p")) {
                    map["patchVersion"] = versions1[1].replace("p", "")
                } else {
                    map["patchVersion"] = versions1[1].replace("P", "")
                }
            } else {
                map["appVersion4"] = versions[3]
            }
        }


        map["oemCode"] = 9000.toString()

        // The subscription is handed baseDisposable. Only onNext is overridden here.
        CloudRepository.getIns().queryFirmVersion(map).subscribe(object : CloudObserver<HardUpBaseEntity>(baseDisposable) {
            override fun onNext(t: HardUpBaseEntity) {
                // An empty errorCode is the success case. A non-empty list means a newer build
                // exists, shown from entry 0, while a null or empty list means the camera is
                // current.
                if (t.errorCode == "") {
                    if (t.firmwareList != null && t.firmwareList.isNotEmpty()) {
                        exist_ll.visibility = View.VISIBLE
                        no_exist_ll.visibility = View.GONE
                        setView(t.firmwareList[0])
                        update_tv.visibility = View.VISIBLE
                    } else {
                        //已经是最新版本了
                        exist_ll.visibility = View.GONE
                        no_exist_ll.visibility = View.VISIBLE
                        no_exist_current_version_tv.text = "当前固件版本：" + devInfo?.firmwareVersion
                        makeProcessInVisible()
                        update_tv.visibility = View.GONE
                        deliver_view.visibility = View.GONE
                    }
                } else {
                    // On a non-empty errorCode the "no update" layout is shown. When devInfo is
                    // null, a fixed version string is used.
                    no_exist_ll.visibility = View.VISIBLE
                    deliver_view.visibility = View.GONE
                    if (devInfo == null) {
                        no_exist_current_version_tv.text = "当前固件版本：2.1.1.14"
                    } else {
                        no_exist_current_version_tv.text = "当前固件版本：" + devInfo?.firmwareVersion
                    }
                }
            }
        })
    }

    /**
     * Restores the idle state: hides the progress area, shows the button and sets tag "blue" so
     * the next tap can start another upgrade. Its background is not changed here.
     */
    private fun makeProcessInVisible() {
        updating_rl.visibility = View.GONE
        update_tv.visibility = View.VISIBLE
        update_tv.tag = "blue"
    }

    private fun setView(hardUpEntity: HardUpEntity) {
        updateBean = hardUpEntity
        camera_name_tv.text = dev.deviceName
        current_version_tv.text = "当前固件版本：" + devInfo?.firmwareVersion
        lastest_version_tv.text = "最新固件版本：" + hardUpEntity.version1 + "." + hardUpEntity.version2 + "." + hardUpEntity.version3 + "." + hardUpEntity.version4
        no_exist_current_version_tv.text = "当前固件版本：" + hardUpEntity.version1 + "." + hardUpEntity.version2 + "." + hardUpEntity.version3 + "." + hardUpEntity.version4
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_firm_update
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    /**
     * Removes the observer before super.onDestroy(), so the camera stops calling this activity
     * once it is finished.
     */
    override fun onDestroy() {
        if (::camera.isInitialized) {
            camera.deleteObserver(this)
        }
        super.onDestroy()
    }
}
