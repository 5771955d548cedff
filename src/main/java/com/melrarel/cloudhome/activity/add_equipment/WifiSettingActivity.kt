/*
 * Lets the user pick a Wi-Fi network for a discovered camera, sends the chosen network and
 * password to the camera, and then registers the camera with the cloud service if it was offline.
 * Startup runs a chain of asynchronous SDK calls: device info, then device ability, then the
 * current Wi-Fi setting and the scanned network list. The list arrives in this class's own
 * callback methods and fills the adapter. Tapping a network opens the password dialog, and a bus
 * message with req 886 applies the setting. Cloud registration and the skip button both need
 * devAblity and devInfo from that chain.
 */
package com.melrarel.cloudhome.activity.add_equipment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.dordato.ipclibrary.model.DevAbility
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.DevWiFiDetail
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.dordato.ipclibrary.sdk.SDKManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.LocalWifiListAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.exception.DefaultErrorException
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.customs.MyToastUtils
import com.melrarel.cloudhome.dialog.SetWifiPasswordDialog
import com.melrarel.cloudhome.entity.DiscoverStatueDev
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.message.DevWiFiDetailMessage
import com.melrarel.cloudhome.utils.SignUtils
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_wifi_setting.*
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern

/**
 * The class is its own callback for the Wi-Fi list query, so onSuccess, onError and onLoginError
 * below serve only queryWiFiList.
 */
class WifiSettingActivity : BaseActivity(), ISdkCallback<ArrayList<DevWiFiDetail>> {


    lateinit var wifiAdapter: LocalWifiListAdapter

    /**
     * One dialog instance is reused for every network tapped.
     */
    var passwordDialog = SetWifiPasswordDialog()
    /**
     * Set from the "deviceData" intent extra in initView; the cast fails if that extra is missing
     * or of another type.
     */
    private lateinit var dev: DiscoverStatueDev
    /**
     * Stays null until getDevAbility succeeds. The skip button does nothing while it is null, and
     * addEquipmentToCloud and setPushConfig dereference it with !!.
     */
    var devAblity: DevAbility? = null
    /**
     * Set on the getDevInfo success path, which runs before getDevAbility, so it is already set
     * whenever devAblity comes from that chain.
     */
    var devInfo: DevInfo? = null


    /**
     * Assigned in initCamera, either from the application cache keyed by the device uid or as a
     * new instance.
     */
    public lateinit var camera: IvyCamera
    /**
     * Matches a uid of at least 22 letters or digits whose 21st character is one of the listed
     * letters or 7. For example, 20 characters, then 'k', then '9' matches. The same 21 characters
     * alone do not, because the last group needs at least one more character.
     */
    val REG_UID_5G = "^[0-9A-Za-z]{20}[HhIiNnkK7OoPp][0-9A-Za-z]+$"


    /**
     * A non-null list replaces the adapter data; a null list leaves the current rows in place.
     */
    override fun onSuccess(wifiDetails: ArrayList<DevWiFiDetail>?) {
        hideLoading()
        if (wifiDetails != null) {
            wifiAdapter.setNewData(wifiDetails)
        }
    }

    /**
     * Both failure paths end the loading state started in queryWiFiList and show only the numeric
     * code as text.
     */
    override fun onError(errorCode: Int) {
        hideLoading()
        showLoginErrorMsg(errorCode.toString())
    }

    override fun onLoginError(errorCode: Int) {
        hideLoading()
        showLoginErrorMsg(errorCode.toString())
    }

    override fun initView(savedInstanceState: Bundle?) {

        dev = intent.getSerializableExtra("deviceData") as DiscoverStatueDev
        wifiAdapter =
            LocalWifiListAdapter(R.layout.item_local_wifi, ArrayList<DevWiFiDetail>())
        recycle_View.layoutManager = LinearLayoutManager(mContext)
        recycle_View.adapter = wifiAdapter


        // Each tap takes the tapped row's DevWiFiDetail and hands it to the shared password dialog
        // after showing the dialog.
        wifiAdapter.setOnItemClickListener { adapter, view, position ->

            val devWiFiDetail = adapter.data[position] as DevWiFiDetail

            passwordDialog.show(supportFragmentManager, "WifiSettingActivity")
            passwordDialog.setWifiMsg(devWiFiDetail)

        }

        // A matching uid gets the plain title; any other uid also gets the note that 5G is not
        // supported.
        val uid5GPattern: Pattern = Pattern.compile(REG_UID_5G)
        if (uid5GPattern.matcher(dev.uid).matches()) {
            wifi_tips_tv.text = "选择无线网络"
        } else {
            wifi_tips_tv.text = "选择无线网络(注意:不支持5G)"
        }

        // initCamera starts the info, ability and Wi-Fi query chain; the bus observer below is
        // bound to this activity's lifecycle.
        initCamera()
        LiveEventBus.get("WiFi详情", DevWiFiDetailMessage::class.java)
            .observe(
                this,
                Observer { message: DevWiFiDetailMessage ->
                    if (message.req == 886) {
                        showLoading("WifiSettingActivity")
                        // Only messages with req 886 reach this call, which applies the message's
                        // network and password to the camera.
                        camera.setWiFiSetting(message.detail, message.password, object : ISdkCallback<DevWiFiDetail>{
                            override fun onSuccess(result: DevWiFiDetail?) {
                                mLoadingDialog.dismiss()
                                MyToastUtils.showImageToas(mContext.applicationContext, "配网成功")
                                // An offline device is registered with the cloud next, which
                                // dereferences devAblity and devInfo. An online device just closes
                                // this screen.
                                if (!dev.isOnLine) {
                                    addEquipmentToCloud(dev)
                                } else {
                                    finish()
                                }
                            }

                            override fun onError(errorCode: Int) {
                                mLoadingDialog.dismiss()
                                showLoginErrorMsg(errorCode.toString())
                                hideLoading()
                            }

                            override fun onLoginError(errorCode: Int) {
                                mLoadingDialog.dismiss()
                                showLoginErrorMsg(errorCode.toString())
                                hideLoading()
                            }
                        })
                    }

                }
            )
        // Taps are ignored until the ability query has succeeded. An offline device is registered
        // with the cloud; an online one goes straight to UpdateDeviceNameActivity.
        skip_tv.setOnClickListener {
            if (devAblity != null) {
                if (!dev.isOnLine) {
                    addEquipmentToCloud(dev)
                } else {
                    val intent = Intent(mContext, UpdateDeviceNameActivity::class.java)
                    intent.putExtra(
                        "device", dev
                    )
                    startActivity(intent)
                    finish()
                }


            }
        }
        back_img.setOnClickListener {
            onBackPressed()
        }
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    /**
     * The lock covers only building and subscribing the request; the server reply is handled later
     * in the observer.
     */
    @Synchronized
    fun addEquipmentToCloud(mk: DiscoverStatueDev) {
        // Every value is a string. Flags become "1" or "0", except hasusertag, which becomes "2"
        // when push is enabled.
        val param = HashMap<String, String?>()
        param["clientId"] = "oemkey"
        param["openId"] = Constant.OPENID
        param["accessToken"] = Constant.ACCESSTOKEN
        param["macAddr"] = mk.mac
        param["ipcUid"] = mk.uid
        param["deviceName"] = mk.name
        param["username"] = mk.userName
        // The stored password goes through SignUtils.base64En here, while initCamera passes it
        // through base64De for the camera login.
        param["password"] = SignUtils.base64En(mk.password)
        param["hasusertag"] = if (devAblity!!.enableFoscamPush) 2.toString() else 0.toString()
        param["supportStore"] =
            if (devAblity!!.enableFoscamStorage) 1.toString() else 0.toString()
        param["supportRichMedia"] =
            if (devAblity!!.enableFoscamRichPush) 1.toString() else 0.toString()
        param["productName"] = devInfo!!.productName
        param["sysVersion"] = devInfo!!.hardwareVersion
        param["appVersion"] = devInfo!!.firmwareVersion
        param["oemCode"] = 9000.toString()
        param["appOemCode"] = 9000.toString()
        CloudRepository.getIns().addOemDevice(param)
            .subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
                // On success, push is configured first if the device supports it. Then the rename
                // screen opens with the same device and this screen closes.
                override fun onNext(t: BaseEntity<Any>) {
                    hideLoading()
                    if (devAblity!!.enableFoscamPush) {
                        setPushConfig()
                    }
                    val intent = Intent(mContext, UpdateDeviceNameActivity::class.java)
                    intent.putExtra(
                        "device", mk
                    )
                    startActivity(intent)
                    finish()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    if (e is DefaultErrorException) {
                        // Code 020040 is handled exactly like success, and 020042 shows the
                        // already-added-by-another-user message. Any other DefaultErrorException
                        // shows its own message; other errors get only the base handling.
                        if (e.errorCode == "020040") {
                            if (devAblity!!.enableFoscamPush) {
                                setPushConfig()
                            }
                            val intent = Intent(mContext, UpdateDeviceNameActivity::class.java)
                            intent.putExtra(
                                "device", mk
                            )
                            startActivity(intent)
                            finish()
                        } else if (e.errorCode == "020042") {
                            showMsg("设备已被其他用户添加")
                        } else showMsg(e.message)
                    }
                }
            })
    }

    fun setPushConfig() {
        val arr: List<String> = MyApplication.BASE_SERVER.getSendMsgUrlSecure().replace("https://", "").split(":")
        var port = 443
        if (arr.size > 1) {
            port = arr[1].toInt()
        }
        if (camera != null) {
            // The result of the push setting is ignored on every path.
            camera!!.setPushConfig(
                MyApplication.BASE_SERVER.getTag(), MyApplication.BASE_SERVER.getSendMsgUrlSecure(), port,
                devAblity!!.enableFoscamRichPush, object :
                    ISdkCallback<Any?> {
                    override fun onError(errorCode: Int) {}
                    override fun onLoginError(errorCode: Int) {}
                    override fun onSuccess(result: Any?) {}

                }
            )
        }
    }

    private fun initCamera() {
        val cache = MyApplication.getInstance().getCache(dev.uid)
        if (cache == null) {
            camera = IvyCamera()
            camera?.usrName = dev.userName
            // An "admin" user gets the password from SDKManager.getUnfeelingPassword for the uid;
            // any other user's stored password goes through SignUtils.base64De.
            camera?.password =
                if (dev.userName == "admin") SDKManager.getInstance()
                    .getUnfeelingPassword(dev.uid) else SignUtils.base64De(dev.getPassword())
            camera?.uid = dev.uid
            showMsg("camera不存在")

        }else{
            camera = MyApplication.getInstance().getCache(dev.uid) as IvyCamera
        }


        // Only success continues the chain. An error leaves devInfo and devAblity null, so the
        // skip button stays inert and no network list is loaded.
        camera.getDevInfo(object : ISdkCallback<DevInfo> {
            override fun onSuccess(result: DevInfo) {
                devInfo = result
                // The camera is cached under its uid only after it answered, so a later initCamera
                // for this uid reuses it.
                MyApplication.getInstance().putCache(dev.uid, camera)


                //获取设备能力
                getDevAbility()
            }

            override fun onError(errorCode: Int) {}
            override fun onLoginError(errorCode: Int) {}
        })
    }

    private fun getDevAbility() {
        camera?.getDevAbility(object : ISdkCallback<DevAbility> {
            override fun onSuccess(result: DevAbility?) {
                devAblity = result
                // Ability is cached under the uid followed by "devAblity". Then both Wi-Fi queries
                // are started, neither waiting for the other.
                MyApplication.getInstance().putCache(camera.uid + "devAblity", devAblity)
                //查询已配置Wi-Fi信息
                getWiFiSetting()
                //查询Wi-Fi列表
                queryWiFiList()


            }

            override fun onError(errorCode: Int) {}
            override fun onLoginError(errorCode: Int) {}
        })
    }

    private fun getWiFiSetting() {
        camera?.getWiFiSetting(object : ISdkCallback<DevWiFiDetail?> {
            override fun onError(errorCode: Int) {}
            override fun onSuccess(result: DevWiFiDetail?) {
                // A null result or an empty ssid shows the no-Wi-Fi-configured text instead of a
                // name.
                if (result?.ssid.isNullOrEmpty()) {
                    current_wifi_name_tv.text = "无配置Wi-Fi"
                }else {
                    current_wifi_name_tv.text = result?.ssid
                }
            }

            override fun onLoginError(errorCode: Int) {}
        })
    }
    private fun queryWiFiList() {
        // This class's onSuccess, onError or onLoginError hides the loading dialog shown here.
        showLoading("WifiSettingActivity")
        camera!!.getWiFiList(this)
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_wifi_setting
    }


}
