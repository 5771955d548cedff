/*
 * Shows a QR code that carries Wi-Fi credentials for a camera to scan, may also play a sound-wave
 * pairing signal, then polls the local network until the camera with the expected uid appears and
 * registers it with the cloud. initView reads the extras and picks the sound or QR-only path, and
 * createChineseQRCode encodes the bitmap off the main thread and starts tryDiscoveryDeviceInWLAN
 * once the image is shown. A match runs getBaseInfo, getDeInfo, getDevAbility and
 * addEquipmentToCloud in that order. modifyUsrNamePwd is inserted when device-info login fails
 * with code 15, then restarts at getBaseInfo. The fields camera, devInfo and devAblity are filled
 * along that chain and must be set before addEquipmentToCloud reads them.
 */
package com.melrarel.cloudhome.activity.add_equipment.zxing

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dordato.ipclibrary.model.DevAbility
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.DiscoveryDev
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.dordato.ipclibrary.sdk.SDKManager
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.setting.IpcSafeSettingActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.exception.DefaultErrorException
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.entity.DiscoverStatueDev
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.utils.SignUtils
import com.melrarel.cloudhome.utils.StatusBarUtil
import com.melrarel.cloudhome.utils.dordato.QRCodeEncoder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

import rx.Subscription

/**
 * Each RxJava subscription here is tied to baseDisposable from BaseActivity, and sound playback is
 * stopped from several callbacks as well as from onPause.
 */
class QRcodePictureActivity : BaseActivity() {

    /**
     * Used only for the two postDelayed tasks in initView; it must be created by initHandler
     * before those calls or the lateinit access throws.
     */
    lateinit var handler: Handler
    lateinit var wifi_name: String
    lateinit var wifi_password: String
    lateinit var uid: String
    /**
     * Either taken from the application cache by uid or built locally in getBaseInfo; onDestroy
     * relies on that difference to decide whether to release it.
     */
    var camera: IvyCamera? = null
    /**
     * devInfo and devAblity are written by the SDK success callbacks and later dereferenced with
     * !! in addEquipmentToCloud and setPushConfig.
     */
    var devInfo: DevInfo? = null
    var devAblity: DevAbility? = null
    var subscription: Subscription? = null


    override fun getlayoutId(): Int = R.layout.activity_qrcode_picture

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0) // 亮色
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra falls back to the literal "886", so the three lateinit fields are set
        // after this block.
        wifi_name = intent.getStringExtra("wifi_name") ?: "886"
        wifi_password = intent.getStringExtra("wifi_password") ?: "886"
        uid = intent.getStringExtra("uid") ?: "886"
        initHandler()
        logUtils("我的uid------", uid)
        logUtils("我的wifi_name------", wifi_name)
        logUtils("我的wifi_password------", "******")
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        if (supportSound()) {
            val soundImg = findViewById<ImageView>(R.id.sound_img)
            soundImg.visibility = View.VISIBLE
            Glide.with(MyApplication.getInstance())
                .load(R.drawable.sound_wave)
                .into(findViewById<ImageView>(R.id.sound_img))
            // Starts playing the credentials as sound before the QR code exists; the QR image is
            // generated 500 ms later by the second delayed task.
            SDKManager.getInstance().startSoundWaveAdd(uid, wifi_name, wifi_password, 1)
            // Only the animation is hidden after 12.5 s; playback itself is stopped in onPause, on
            // ability success, on a login error or when the cloud call returns.
            handler.postDelayed({
                runOnUiThread {
                    val soundImg = findViewById<ImageView>(R.id.sound_img)
                    soundImg.visibility = View.GONE
                }
            }, 12500)
            handler.postDelayed({
                runOnUiThread {
                    val info = SDKManager.getInstance()
                        .createQRInfo(wifi_name, wifi_password)
                    createChineseQRCode(info)
                }
            }, 500)
        } else {
            // Without sound support the QR code is built at once and the wave image is hidden.
            val info = SDKManager.getInstance()
                .createQRInfo(wifi_name, wifi_password)
            createChineseQRCode(info)
            findViewById<ImageView>(R.id.sound_img).visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        SDKManager.getInstance().stopSoundWavePlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        val cam = camera
        // Identity comparison: a camera that is the same instance held in the application cache
        // (taken from it, or stored by modifyUsrNamePwd) is left alive, and only a camera that is
        // not that cached instance is destroyed here.
        if (cam != null && MyApplication.getInstance().getCache(cam.uid) !== cam) {
            cam.destroyBySyn()
        }
    }

    private fun initHandler() {
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)

            }
        }
    }

    /**
     * Example: a uid of 20 characters or fewer returns false; otherwise the character at index 20
     * is tested, so 'f' or '5' returns true while 'a' returns false.
     */
    private fun supportSound(): Boolean{
        // uid 第21位表示设备是否支持声波配网
        if (uid.length <= 20) {
            return false
        }
        val abilityChar = uid.get(20).toString()
        var hasSoundCnf = (abilityChar == "9" ||
                abilityChar == "F" || abilityChar == "f" ||
                abilityChar == "I" || abilityChar == "i" ||
                abilityChar == "J" || abilityChar == "j" ||
                abilityChar == "K" || abilityChar == "k" ||
                abilityChar == "P" || abilityChar == "p" ||
                abilityChar == "T" || abilityChar == "t" ||
                abilityChar == "5")
        return hasSoundCnf
    }

    /**
     * 创建中文二维码
     *
     * @param message
     */
    fun createChineseQRCode(message: String) {
        //添加中文
        Observable.just(message).map {
            // Runs on the io scheduler; the side length is 300 dp converted to pixels for the
            // current screen.
            val qrCode = QRCodeEncoder(
                mContext,
                message,
                BGAQRCodeUtil.dp2px(mContext, 300f),
                false
            ).encodeAsBitmap()
            qrCode
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CloudObserver<Bitmap>(this.baseDisposable) {
                override fun onNext(t: Bitmap) {
                    // Network polling starts only after a bitmap reaches onNext, so the camera is
                    // looked for only while the code is on screen.
                    findViewById<ImageView>(R.id.qr_img).setImageBitmap(t)
                    tryDiscoveryDeviceInWLAN()
                }
            })
    }

    private fun tryDiscoveryDeviceInWLAN() {
        // Captured flag that lets only the first matching device start the add chain; the interval
        // keeps ticking afterwards but each tick returns at once.
        var isAdd = false
        // First tick after 2 s, then every 2 s, until baseDisposable is disposed.
        Observable.interval(2L, 2L, TimeUnit.SECONDS)
            .subscribe(object : CloudObserver<Any>(this.baseDisposable) {
                override fun onNext(t: Any) {
                    // The interval emits Long values; the named argument selects the Long overload
                    // below rather than calling this method again.
                    onNext(value = (t as Number).toLong())
                }

                fun onNext(value: Long) {
                    if (isAdd) {
                        return
                    }
                    // Each tick scans the LAN afresh; a null result skips the tick.
                    val mkList = SDKManager.getInstance().discoveryDeviceInWLAN()
                    mkList?.let {
                        for (dev in it) {
                            if (dev.uid == uid) {
                                //提交参数
                                if (isAdd) {
                                    return
                                }
                                isAdd = true
                                // Ticks come on a timer thread: the chain starts on the main one.
                                runOnUiThread {
                                    showLoading("QRcodePictureActivity")
                                    getBaseInfo(dev)
                                }
                                // Stops scanning the rest of this tick's list once the wanted uid
                                // is handled.
                                break
                            }
                        }
                    }
                }
            })
    }


    /**
     * 获取DevInfo和DevAbility
     */
    internal fun getBaseInfo(mk: DiscoveryDev) {
        // A cached camera wins; when called again after modifyUsrNamePwd, the cache holds the new
        // instance, so its new credentials are used.
        if (MyApplication.getInstance()
                .getCache(mk.uid) != null
        ) {
            this.camera = MyApplication.getInstance()
                .getCache(mk.uid) as IvyCamera
        }
        // A fresh camera gets the fixed user name and the factory password the SDK derives for
        // this uid.
        if (null == this.camera) {
            this.camera = IvyCamera()
            this.camera!!.uid = mk.uid
            this.camera!!.usrName = "admin"
            this.camera!!.password = SDKManager.getInstance()
                .getFactoryPassword(mk.uid)
        }
        getDeInfo(mk)
    }

    private fun getDeInfo(mk: DiscoveryDev) {
        if (this.camera != null) {
            this.camera!!.getDevInfo(object : ISdkCallback<DevInfo> {
                override fun onSuccess(result: DevInfo) {
                    devInfo = result
                    logUtils("DevInfo--->", Gson().toJson(devInfo))
                    getDevAbility(mk)
                }

                override fun onError(errorCode: Int) {
                    logUtils("DevInfo--->onError", errorCode.toString())
                    hideLoading()
                    showLoginErrorMsg(errorCode.toString())
                }

                // Code 15 keeps the loading view up and moves on to changing credentials and
                // retrying; every other code hides it, and code 3 also shows the already-added
                // message.
                override fun onLoginError(errorCode: Int) {
                    SDKManager.getInstance().stopSoundWavePlay()
                    logUtils("DevInfo--->onLoginError", errorCode.toString())
                    if (15 == errorCode) {
                        modifyUsrNamePwd(mk)
                    } else{
                        hideLoading()
                    }
                    if (3 == errorCode) {
                        showMsg("摄像机已被用户添加，请先删除后添加")
                    }
                }
            })
        }
    }

    private fun getDevAbility(mk: DiscoveryDev) {
        this.camera?.getDevAbility(object : ISdkCallback<DevAbility> {
            override fun onSuccess(arg: DevAbility?) {
                devAblity = arg
                logUtils("DevAbility--->", Gson().toJson(devAblity))
                // Sound is stopped once both device info and abilities are known, before the cloud
                // request.
                SDKManager.getInstance().stopSoundWavePlay()
                addEquipmentToCloud(mk)//添加云中心
            }

            override fun onError(errorCode: Int) {
                logUtils("DevAbility失败onError--->", errorCode.toString())
                hideLoading()
            }

            override fun onLoginError(errorCode: Int) {
                hideLoading()
                logUtils("DevAbility失败onLoginError--->", errorCode.toString())

            }
        })
    }

    private fun modifyUsrNamePwd(mk: DiscoveryDev) {
        // New login pair: a fixed user name plus a password from SignUtils.newDevicePassword.
        val userName = "cloud888"
        val password = SignUtils.newDevicePassword()
        this.camera?.let {
            it.modifyUsrNameAndPwd(userName, password, object : ISdkCallback<Any> {
                override fun onSuccess(arg: Any?) {
                    // The old camera is destroyed and replaced by one with the new credentials,
                    // which is cached under the uid so getBaseInfo reuses it and onDestroy keeps
                    // it.
                    camera?.destroyBySyn()
                    camera = IvyCamera()
                    camera!!.uid = mk.uid
                    camera!!.usrName = userName
                    camera!!.password = password
                    MyApplication.getInstance()
                        .putCache(mk.uid, camera)
                    getBaseInfo(mk)
                    logUtils("modifyUsrNameAndPwd--->成功", "成功")
                }

                override fun onError(errorCode: Int) {
                    hideLoading()
                    logUtils("modifyUsrNameAndPwd--->onError", "失败码$errorCode")
                }

                override fun onLoginError(errorCode: Int) {
                    hideLoading()
                    logUtils("modifyUsrNameAndPwd--->onLoginError", "失败码$errorCode")
                }
            })
        }
    }

    /**
     * 添加设备
     */
    @Synchronized
    fun addEquipmentToCloud(mk: DiscoveryDev) {
        // Network fields come from the discovery result and credentials from the camera; the same
        // object is passed on as the "device" extra.
        val cloudData = DiscoverStatueDev()
        cloudData.password = camera?.password
        cloudData.userName = camera?.usrName
        cloudData.version = mk.version
        cloudData.ip = mk.ip
        cloudData.mask = mk.mask
        cloudData.dns = mk.dns
        cloudData.port = mk.port
        cloudData.mac = mk.mac
        cloudData.uid = mk.uid
        cloudData.name = mk.name
        cloudData.state = mk.state

        val map = HashMap<String, String>()
        //业务逻辑参数
        map["clientId"] = "oemkey"
        map["openId"] = Constant.OPENID
        map["accessToken"] = Constant.ACCESSTOKEN
        //公用参数
        map["macAddr"] = cloudData.mac
        map["ipcUid"] = cloudData.uid
        map["deviceName"] = cloudData.name
        map["username"] = cloudData.userName
        // The password is sent base64-encoded through SignUtils.
        map["password"] = SignUtils.base64En(cloudData.password)
        //Ivy的User tag 从devAblity取
        map["hasusertag"] =
            if (devAblity!!.enableFoscamPush) 2.toString() else 0.toString()
        //Ivy的supportStore 从devAblity取
        map["supportStore"] =
            if (devAblity!!.enableFoscamStorage) 1.toString() else 0.toString()
        //Ivy的supportRichMedia 从devAblity取
        map["supportRichMedia"] =
            if (devAblity!!.enableFoscamRichPush) 1.toString() else 0.toString()
        //其他参数
        map["productName"] = devInfo!!.productName
        // The flag fields above send "2" for push and "1" for storage or rich media when enabled,
        // "0" otherwise; hardware version is sent as sysVersion and firmware version as
        // appVersion.
        map["sysVersion"] = devInfo!!.hardwareVersion
        map["appVersion"] = devInfo!!.firmwareVersion
        map["oemCode"] = 9000.toString()
        map["appOemCode"] = 9000.toString()

        // The device counts as added only when this request reaches onNext.
        CloudRepository.getIns().addOemDevice(map)
            .subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)

                }

                override fun onNext(t: BaseEntity<Any>) {
                    hideLoading()
                    SDKManager.getInstance().stopSoundWavePlay()
                    // Push settings are written to the camera only after the cloud accepted it and
                    // only when its abilities report push enabled.
                    if (devAblity!!.enableFoscamPush) {
                        setPushConfig()
                    }
                    val intent = Intent(mContext, IpcSafeSettingActivity::class.java)
                    intent.putExtra("device", cloudData)
                    // isFirst marks the settings screen as opened right after adding.
                    intent.putExtra("isFirst", true)
                    startActivity(intent)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    if (e is DefaultErrorException) {
                        val e1 = e
                        // Error "020042" shows has_add_tv, a message, and stops sound; any other
                        // DefaultErrorException shows its message, and other throwables get only
                        // the base handling.
                        if ("020042" == e1.errorCode) {
                            findViewById<TextView>(R.id.has_add_tv).visibility = View.VISIBLE
                            showMsg("摄像机已被用户添加，请删除后添加")
                            SDKManager.getInstance().stopSoundWavePlay()
                        } else {
                            showMsg(e1.message)
                        }
                    }
                }
            })

    }

    private fun updateEquipment() {

    }

    /**
     * 配置消息通道Push，在添加设备以后进行
     */
    internal fun setPushConfig() {
        val pos = MyApplication.BASE_SERVER.sendMsgUrlSecure
        val str = pos.replace("https://", "").split(":".toRegex()).toTypedArray()
        var port = 443
        if (str.size > 1) {
            port = Integer.parseInt(str[1])
        }

        if (null != this.camera) {
            // The port parsed above is passed alongside the full secure URL and the tag, and rich
            // push follows the ability flag.
            this.camera!!.setPushConfig(
                MyApplication.BASE_SERVER.tag, MyApplication.BASE_SERVER.sendMsgUrlSecure, port,
                devAblity!!.enableFoscamRichPush,
                object : ISdkCallback<Any> {
                    override fun onSuccess(arg: Any?) {}

                    override fun onError(errorCode: Int) {}

                    override fun onLoginError(errorCode: Int) {}
                })
        }
    }

    fun delOemDeviceByMac(mk: DiscoveryDev) {
        // Asks the cloud to remove a device by MAC with the same auth fields as
        // addEquipmentToCloud, and shows a success message on onNext.
        val map = HashMap<String, String>()
        //业务逻辑参数
        map["clientId"] = "oemkey"
        map["openId"] = Constant.OPENID
        map["accessToken"] = Constant.ACCESSTOKEN
        //公用参数
        map["macAddr"] = mk.mac

        CloudRepository.getIns().delOemDeviceByMac(map)
            .subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
                override fun onNext(t: BaseEntity<Any>) {
                    showMsg("删除成功")
                }
            })
    }
}
