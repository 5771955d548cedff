/*
 * Lets the user check for and apply a firmware upgrade on an NVR that is held in the application
 * cache. initView looks up the cached IvyNVR by the device uid, registers this activity as its
 * observer and calls getFirmVersion. getFirmVersion reads the device info and asks the cloud
 * repository for a newer firmware package; when one exists it fills firmEntity and shows the
 * update button. Tapping that button starts setOnlineUpgrade with the package's download URI.
 * Progress then comes back through update(), is re-posted through handler, parsed from JSON and
 * drawn by updateProgressView, and onDestroy removes the observer.
 */
package com.melrarel.cloudhome.activity.nvr

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.customs.CircularProgressView
import com.melrarel.cloudhome.entity.FirmUpdateProgressEntity
import com.melrarel.cloudhome.entity.cloudbackplay.NvrFirmUpBaseEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.message.DeviceRefreshMessage
import com.melrarel.cloudhome.utils.StatusBarUtil

import java.util.Observable
import java.util.Observer

class NvrFirmUpdateActivity : BaseActivity(), Observer {

    /**
     * Filled from the "ivyDevice" intent extra at the start of initView; its uid is the key for
     * the NVR cache lookup.
     */
    lateinit var dev: DeviceEntity
    /**
     * Stays null when no NVR is cached for the uid, and then every ?. call on it here does
     * nothing.
     */
    var ivyNVR: IvyNVR? = null
    /**
     * Set only when the cloud query returns a non-null firmware package, and the update button
     * does nothing while it is null.
     */
    var firmEntity: NvrFirmUpBaseEntity.FirmwareDTO? = null

    /**
     * Receives the progress messages that update() re-posts; the toString() of each message's obj
     * is parsed with Gson into a FirmUpdateProgressEntity before it is drawn.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                42019 -> {
                    val gg = Gson().fromJson(msg.obj.toString(), FirmUpdateProgressEntity::class.java)
                    updateProgressView(gg)
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        dev = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        findViewById<TextView>(R.id.title_tv).text = "固件升级"
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        if (dev != null) {
            // Only a cached NVR gets the observer and the version query; without one, firmEntity
            // stays null and the update button stays inert.
            if (MyApplication.getInstance().getCache(dev.uid) != null) {
                ivyNVR = MyApplication.getInstance().getCache(dev.uid) as IvyNVR
                LiveEventBus.get<Any>("camera").post(CameraLoginSuccessMsg(128, dev.uid))
                // The observer must be registered before any upgrade starts, because progress
                // reaches this screen only through update().
                ivyNVR?.addObserver(this)

                getFirmVersion()
            }
        }

        findViewById<TextView>(R.id.update_tv).setOnClickListener {
            if (firmEntity != null) {
                // The tag acts as a guard: the first tap switches it to "gray", so later taps are
                // ignored until makeProcessInVisible sets it back to "blue" after a failure.
                if (findViewById<TextView>(R.id.update_tv).tag == "blue") {
                    // The overlay is shown with the ring cleared to 0 and no label, so an earlier
                    // run's percentage doesn't flash before the first progress event arrives.
                    findViewById<RelativeLayout>(R.id.updating_rl).visibility = View.VISIBLE
                    findViewById<CircularProgressView>(R.id.progress_bar).setText("")
                    findViewById<CircularProgressView>(R.id.progress_bar).progress = 0

                    showMsg("请稍后")
                    findViewById<TextView>(R.id.update_tv).setBackground(resources.getDrawable(R.drawable.gray_round_blue))
                    findViewById<TextView>(R.id.update_tv).tag = "gray"

                    // The success callback ignores the result; progress and completion arrive
                    // through update() instead.
                    ivyNVR?.setOnlineUpgrade(0, firmEntity!!.downloadUri,object :ISdkCallback<Any>{
                        override fun onSuccess(entity: Any?) {

                        }

                        // Both failure callbacks move to the main thread with runOnUiThread before
                        // they touch views, then hide the overlay and re-arm the button.
                        override fun onError(msgId: Int) {
                            runOnUiThread {
                                makeProcessInVisible()
                                showMsg("升级失败")
                            }
                        }

                        override fun onLoginError(errorCode: Int) {
                            runOnUiThread {
                                makeProcessInVisible()
                                showMsg("升级失败")
                            }
                        }

                    })
                }
            }
        }
    }

    private fun getFirmVersion(){
        ivyNVR?.getDevInfo(object : ISdkCallback<DevInfo>{
            // Builds the query from the device's product name and current firmware version, plus
            // fixed client fields and the stored open id and access token.
            override fun onSuccess(devInfoon: DevInfo) {
                val map = HashMap<String, String>()
                map["clientId"]="oemkey"
                map["openId"]= Constant.OPENID
                map["machineTypeName"]=devInfoon.productName
                map["version"]= devInfoon.firmwareVersion
                map["oemCode"]="9000"
                map["accessToken"] = Constant.ACCESSTOKEN
                CloudRepository.getIns().queryNvrFirmVersion(map).subscribe(object :CloudObserver<NvrFirmUpBaseEntity>(baseDisposable){
                    override fun onNext(t: NvrFirmUpBaseEntity) {
                        // Only an empty errorCode together with a non-null firmware counts as an
                        // available upgrade; an error code or a null firmware both show the
                        // no-update panel with the current version.
                        if(t.errorCode==""){
                            if(t.firmware==null){
                                //不存在更新固件包
                                findViewById<TextView>(R.id.no_exist_current_version_tv).text = "当前固件版本："+ devInfoon.firmwareVersion
                                findViewById<LinearLayout>(R.id.no_exist_ll).visibility = View.VISIBLE
                            }else{
                                //存在更新固件包
                                firmEntity = t.firmware
                                findViewById<TextView>(R.id.update_tv).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.exist_ll).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.current_version_tv).text = "当前固件版本："+ devInfoon.firmwareVersion
                                findViewById<TextView>(R.id.lastest_version_tv).text = "最新固件版本："+ t.firmware.version
                            }
                        }else{
                            //不存在更新固件包
                            findViewById<TextView>(R.id.no_exist_current_version_tv).text = "当前固件版本："+ devInfoon.firmwareVersion
                            findViewById<LinearLayout>(R.id.no_exist_ll).visibility = View.VISIBLE
                        }
                    }
                })
            }

            override fun onError(msgId: Int) {
                runOnUiThread { showMsg("获取设备信息失败") }
            }

            override fun onLoginError(errorCode: Int) {
                runOnUiThread { showMsg("获取设备信息失败") }
            }
        })

    }

    /**
     * errno is checked first: any nonzero value hides the overlay and shows a message chosen by
     * the code (1, 2 and 255 each have their own text, and all others share the generic failure
     * text); only errno 0 goes on to check state.
     */
    private fun updateProgressView(gg: FirmUpdateProgressEntity) {
        when (gg.errno) {
            0 -> {
                when (gg.state) {
                    // State 0 is the final success: the overlay and the upgrade panel are hidden,
                    // the configuration is reset and a DeviceRefreshMessage is posted on the bus,
                    // while the no-update panel is shown.
                    0 -> {
                        findViewById<RelativeLayout>(R.id.updating_rl).visibility = View.GONE
                        findViewById<CircularProgressView>(R.id.progress_bar).progress = 0
                        findViewById<CircularProgressView>(R.id.progress_bar).setText("")
                        findViewById<LinearLayout>(R.id.no_exist_ll).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.exist_ll).visibility = View.GONE
                        findViewById<TextView>(R.id.update_tv).visibility = View.GONE
                        showMsg("升级成功，请等待NVR重启")
                        ivyNVR?.resetConfiguration();

                        LiveEventBus.get<Any>("隐藏固件红点").post(DeviceRefreshMessage(132,"刷新"))
                    }
                    1 -> {
                        // Mirrors the reported percentage; for example, progress 37 sets the ring
                        // to 37 and its label to "37%".
                        findViewById<CircularProgressView>(R.id.progress_bar).progress = gg.progress
                        findViewById<CircularProgressView>(R.id.progress_bar).setText("" + gg.progress + "%")
                    }
                    2 -> {
                        makeProcessInVisible()
                        showMsg("升级失败")
                    }
                    3 -> {
                        // State 3 fills the ring to 100%, resets the configuration and runs
                        // getFirmVersion again, so the panels show whatever the cloud now reports
                        // for the new version.
                        findViewById<CircularProgressView>(R.id.progress_bar).progress = 100
                        findViewById<CircularProgressView>(R.id.progress_bar).setText("100%")
                        ivyNVR?.resetConfiguration();
                        getFirmVersion()
                    }
                }
            }
            1 -> {
                makeProcessInVisible()
                showMsg("网络错误")
            }
            2 -> {
                makeProcessInVisible()
                showMsg("固件文件有误")
            }
            255 -> {
                makeProcessInVisible()
                showMsg("固件内部错误")
            }
            else -> {
                makeProcessInVisible()
                showMsg("升级失败")
            }
        }
    }

    /**
     * The overlay and button visibility are reset, and the button's tag is set back to "blue".
     */
    private fun makeProcessInVisible(){
        findViewById<RelativeLayout>(R.id.updating_rl).visibility = View.GONE
        findViewById<TextView>(R.id.update_tv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.update_tv).tag = "blue"
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_nvr_firm_update
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    /**
     * Called by the observed NVR. arg is cast to Message and only what 42019 is handled, and it is
     * forwarded to handler so that updateProgressView runs on the handler's thread rather than on
     * the caller's.
     */
    override fun update(o: Observable?, arg: Any?) {
        val message = arg as Message
        when (message.what) {
            42019 -> {
                logUtils("升级进度--", message.obj.toString())
                // obtainMessage builds a new message that carries the same obj; the incoming
                // Message itself is never sent.
                val msg = handler.obtainMessage(42019,message.obj)
                handler.sendMessage(msg)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The NVR outlives this screen: its events stop coming here.
        ivyNVR?.deleteObserver(this)
    }
}
