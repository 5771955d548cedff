/*
 * Lists the cameras found by a LAN discovery scan and marks the ones the cloud account already
 * holds by matching MAC addresses. Tapping an item routes it. A uid with '4' as its 21st character
 * opens SafeSettingActivity. A bound device goes to UpdateDeviceNameActivity. Any other device
 * starts a chain: getBaseInfo, then getDevAbility, then getWiFiSetting, which ends in this
 * activity's onSuccess or onError. The fields dev, camera, devInfo and devAblity are filled along
 * that chain and read by later steps, so addEquipmentToCloud needs devInfo and devAblity to be set
 * first.
 */
package com.melrarel.cloudhome.activity.add_equipment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordato.ipclibrary.model.DevAbility
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.DevWiFiDetail
import com.dordato.ipclibrary.model.DiscoveryDev
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.dordato.ipclibrary.sdk.SDKManager
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.setting.SafeSettingActivity
import com.melrarel.cloudhome.adapter.DeviceDemoAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.exception.DefaultErrorException
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.entity.DiscoverStatueDev
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.SignUtils
import com.melrarel.cloudhome.utils.StatusBarUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.Serializable

/*
*将局域网搜索到的设备与后台返回的已绑定设备按mac进行比对，实现更新
* */

class LocalAreaSearchActivity : BaseActivity(), ISdkCallback<DevWiFiDetail> {

    /**
     * This activity passes itself as the getWiFiSetting callback, so this is the last step of the
     * tap chain. A null or empty ssid opens the suggestion screen for dev and keeps this activity
     * open. Any other ssid opens the configuration screen and finishes this activity.
     */
    override fun onSuccess(data: DevWiFiDetail?) {
        hideLoading()
        if (data?.ssid.isNullOrEmpty()) {
            //跳转建议
            AppManager.jump(SettingWifiSuggestActivity::class.java, "deviceData", dev)
        } else {
            //跳转配置
            AppManager.jumpAndFinish(WifiSettingActivity::class.java, "deviceData", dev)
        }
        logUtils("hahhd---", "获取wifi配置成功")
    }
    /**
     * When getWiFiSetting fails, the loading overlay is hidden and the result is logged; the user
     * stays on the list.
     */
    override fun onError(errorCode: Int) {
        hideLoading()
        logUtils("hahhd---", "获取wifi配置失败")
    }
    override fun onLoginError(errorCode: Int) {
        hideLoading()
        logUtils("hahhd---", "登录wifi配置失败")
    }

    /**
     * Created in initView. onResume and errorChickData dereference it with !!, so they rely on
     * initView having run first.
     */
    private var deviceAdapter: DeviceDemoAdapter? = null


    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    /**
     * The body runs only when devAblity is non-null. devInfo is dereferenced with !!, so
     * getBaseInfo must already have succeeded.
     */
    @Synchronized
    fun addEquipmentToCloud(mk: DiscoverStatueDev) {

        devAblity?.let {

            val addParams = HashMap<String, String>()
            addParams["clientId"] = "oemkey"
            addParams["openId"] = Constant.OPENID
            addParams["accessToken"] = Constant.ACCESSTOKEN
            addParams["macAddr"] = mk.mac
            addParams["ipcUid"] = mk.uid
            addParams["deviceName"] = mk.name
            addParams["username"] = mk.userName
            // The camera's current password is base64-encoded before it is sent. An empty string
            // is used when camera is null.
            addParams["password"] = SignUtils.base64En(camera?.password ?: "")
            // Each ability flag becomes a numeric string. Push gives "2" or "0"; storage and rich
            // media give "1" or "0". For example, push on and storage off yields hasusertag=2 and
            // supportStore=0.
            addParams["hasusertag"] = (if (it.enableFoscamPush) 2 else 0).toString()
            addParams["supportStore"] = (if (it.enableFoscamStorage) 1 else 0).toString()
            addParams["supportRichMedia"] = (if (it.enableFoscamRichPush) 1 else 0).toString()

            // These three values are read from the devInfo cached by getBaseInfo.
            addParams["productName"] = devInfo!!.productName
            addParams["sysVersion"] = devInfo!!.hardwareVersion
            addParams["appVersion"] = devInfo!!.firmwareVersion
            addParams["oemCode"] = "9000"
            addParams["appOemCode"] = "9000"

            CloudRepository.getIns().addOemDevice(addParams)
                .subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
                    // After the device is added, the push target is configured only when devAblity
                    // reports push support. Then the rename screen opens with mk and this activity
                    // finishes.
                    override fun onNext(t: BaseEntity<Any>) {
                        if (devAblity!!.enableFoscamPush)
                            setPushConfig()
                        val intent = Intent(mContext, UpdateDeviceNameActivity::class.java)
                        intent.putExtra("device", mk)
                        startActivity(intent)
                        finish()

                    }

                    // After the base observer's own handling, only the server code "020042" shows
                    // a message, saying another user has already added the device.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (e is DefaultErrorException) {
                            if (e.errorCode == "020042") {
                                showMsg("设备已被其他用户添加")
                            }
                        }
                    }
                })
        }

    }


    internal fun setPushConfig() {

        val tags = MyApplication.BASE_SERVER
        val url = tags.sendMsgUrlSecure
        val test = url.replace("https://", "")
        val urls = test.split(":")

        val hasPort = urls.size > 1


        // The rich-push flag comes from devAblity, which must be non-null here. The result
        // callback ignores every outcome.
        camera?.setPushConfig(
            tags.tag,
            url,
            (if (hasPort) urls[1].toInt() else 443),
            devAblity!!.enableFoscamRichPush,
            object : ISdkCallback<Any> {
                override fun onSuccess(ability: Any?) {

                }

                override fun onError(errorCode: Int) {

                }

                override fun onLoginError(errorCode: Int) {

                }
            }
        )

    }

    /**
     * The screen starts in the empty state; queryDeviceByUser fills the list later. Auto load-more
     * is turned off on the adapter.
     */
    override fun initView(savedInstanceState: Bundle?) {
        empty()
        val data = mutableListOf<DiscoverStatueDev>()
        deviceAdapter = DeviceDemoAdapter(R.layout.item_local_device, data)
        val recycleV = findViewById<RecyclerView>(R.id.recycle_View2)
        recycleV.layoutManager = LinearLayoutManager(mContext.applicationContext)
        recycleV.adapter = deviceAdapter
        deviceAdapter!!.loadMoreModule.isAutoLoadMore = false
        // The tapped item is stored in dev, which initCamera, modifyUsrNamePwd and the getBaseInfo
        // callbacks all read later.
        deviceAdapter?.setOnItemClickListener { adapter, _, position ->
            dev = adapter.data[position] as DiscoverStatueDev


            // A uid with '4' as its 21st character skips pairing and passes only the uid to
            // SafeSettingActivity. searchDevice already drops such uids before the list is built.
            if (dev!!.uid[20] == '4') {
                val intent = Intent(mContext, SafeSettingActivity::class.java)
                intent.putExtra("uid", dev!!.uid)
                startActivity(intent)
                finish()
                return@setOnItemClickListener
            }

            // queryDeviceByUser sets isOnLine only for MACs found in the cloud list, and such
            // devices go straight to renaming. For any other device, a session cached under its
            // uid is reused if one exists, otherwise a new one is built. getBaseInfo then starts
            // the login chain.
            if (dev!!.isOnLine) {
                val intent = Intent(mContext, UpdateDeviceNameActivity::class.java)
                intent.putExtra("device", dev as Serializable)
                startActivity(intent)
                finish()
            } else {
                showLoading("LocalAreaSearchActivity")
                if (MyApplication.getInstance().getCache(dev!!.uid) != null) {
                    camera = MyApplication.getInstance().getCache(dev!!.uid) as IvyCamera
                } else {
                    initCamera()
                }
                getBaseInfo()

            }

        }

        findViewById<ImageView>(R.id.back_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        // The close icon only hides the tips panel; nothing shows it again on this screen.
        findViewById<ImageView>(R.id.close_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var layout = findViewById<RelativeLayout>(R.id.tips_rl)
                layout.visibility = View.GONE
            }

        })
    }


    /**
     * 本地局域网连接摄像机，设置设备的用户名和密码
     */
    private var dev: DiscoverStatueDev? = null
    /**
     * The session for dev. modifyUsrNamePwd and the code-3 path in getBaseInfo replace it. It is
     * cached under dev's uid, so a later tap on the same device reuses it.
     */
    private var camera: IvyCamera? = null
    /**
     * The user name "admin" gets the SDK factory password for the uid. Any other user gets the
     * base64-decoded stored password. queryDeviceByUser sets every unbound device to "admin", so
     * unbound devices always use the factory password here.
     */
    private fun initCamera() {
        camera = IvyCamera()
        camera!!.usrName = dev!!.userName
        if (camera != null) {
            camera!!.password = if (dev!!.userName == "admin") {
                SDKManager.getInstance().getFactoryPassword(dev!!.uid)
            } else {
                SignUtils.base64De(dev!!.password)
            }
        }
        camera!!.uid = dev!!.uid

    }

    /**
     * Changes the device account to a fixed user name with a newly generated password. On success,
     * the old session is destroyed, and a new one with the new credentials is cached and written
     * back into dev. getBaseInfo then reruns the chain. The loading overlay stays up until a later
     * step ends it.
     */
    private fun modifyUsrNamePwd() {
        val password = SignUtils.newDevicePassword()
        camera?.let {
            it.modifyUsrNameAndPwd("cloud888", password, object : ISdkCallback<Any> {
                override fun onSuccess(ability: Any?) {
                    camera?.destroyBySyn()
                    camera = IvyCamera()
                    camera?.uid = dev!!.uid
                    camera?.usrName = "cloud888"
                    camera?.password = password
                    MyApplication.getInstance().putCache(dev!!.uid, camera)
                    dev!!.userName = "cloud888"
                    dev!!.password = password
                    getBaseInfo()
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
     * On success, stores the DevInfo, caches the camera under the uid and moves on to
     * getDevAbility. Whichever step of the chain fails or finishes hides the overlay.
     */
    private fun getBaseInfo() {
        showLoading("LocalAreaSearchActivity")
        camera?.getDevInfo(object : ISdkCallback<DevInfo> {
            override fun onSuccess(ability: DevInfo) {
                devInfo = ability
                MyApplication.getInstance().putCache(dev!!.uid, camera)
                getDevAbility()
            }

            override fun onError(errorCode: Int) {
                logUtils("getDevInfo--->onError", "$errorCode")
                hideLoading()

            }

            // Code 15 changes the credentials and keeps the overlay; every other code hides it.
            // Code 3 then rebuilds the session with the fixed fallback account and retries. If the
            // session already uses that account, a reset message is shown and the method returns,
            // so the retry cannot loop.
            override fun onLoginError(errorCode: Int) {
                logUtils("getDevInfo--->errorCode", "$errorCode")
                if (errorCode == 15)   modifyUsrNamePwd() else hideLoading()

                if (errorCode == 3) {
                    if (camera?.usrName == "cloud888" && camera?.password == "wang123") {
                        showMsg("用户名和密码错误，请重置设备")
                        return
                    }
                    camera?.destroyBySyn()
                    camera = null
                    camera = IvyCamera()
                    camera?.uid = dev!!.uid
                    dev?.userName = "cloud888"
                    camera?.usrName = "cloud888"
                    camera?.password = "wang123"
                    MyApplication.getInstance().putCache(dev?.uid, camera)
                    getBaseInfo()
                }

            }
        })

    }

    /**
     * 获取能力级
     */
    var devInfo: DevInfo? = null
    /**
     * devInfo and devAblity are filled by the tap chain; addEquipmentToCloud reads both.
     */
    var devAblity: DevAbility? = null
    /**
     * On success, stores the ability and requests the WiFi setting with this activity as the
     * callback. It then caches the ability under the uid plus "devAblity".
     */
    private fun getDevAbility() {
        camera?.getDevAbility(object : ISdkCallback<DevAbility> {
            override fun onSuccess(ability: DevAbility?) {
                devAblity = ability
                camera!!.getWiFiSetting(this@LocalAreaSearchActivity)
                MyApplication.getInstance().putCache(camera!!.uid + "devAblity", devAblity)
            }

            override fun onError(errorCode: Int) {
                hideLoading()
                logUtils("getDevAbility--->errorCode", "$errorCode")

            }

            override fun onLoginError(errorCode: Int) {
                hideLoading()
                logUtils("getDevAbility--->errorCode", "$errorCode")


            }
        })

    }


    override fun onDestroy() {
        super.onDestroy()
    }


    override fun getlayoutId(): Int {
        return R.layout.activity_local_area_search
    }

    /**
     * Fetches the account's bound devices, then copies each discovered device into a
     * DiscoverStatueDev. It matches each copy against every cloud entity by MAC. For example, with
     * discovered MACs A and B and cloud MAC B, B becomes bound with its cloud name and
     * credentials, and A stays unbound.
     */
    internal fun queryDeviceByUser(disArrays: ArrayList<DiscoveryDev>, deviceAdapter: DeviceDemoAdapter) {
        val addParams = HashMap<String, String>()
        addParams["clientId"] = "oemkey"
        addParams["openId"] = Constant.OPENID
        addParams["accessToken"] = Constant.ACCESSTOKEN
        CloudRepository.getIns().getOemDeviceByUser(addParams)
            .subscribe(object : CloudObserver<List<DeviceEntity>>(baseDisposable) {
                override fun onNext(t: List<DeviceEntity>) {
                    val devieces = ArrayList<DiscoverStatueDev>()
                    for (discoveredDevice in disArrays) {
                        val discoverDev = DiscoverStatueDev()
                        discoverDev.version = discoveredDevice.version
                        discoverDev.ip = discoveredDevice.ip
                        discoverDev.mask = discoveredDevice.mask
                        discoverDev.dns = discoveredDevice.dns
                        discoverDev.port = discoveredDevice.port
                        discoverDev.mac = discoveredDevice.mac
                        discoverDev.uid = discoveredDevice.uid
                        discoverDev.name = discoveredDevice.name
                        discoverDev.state = discoveredDevice.state
                        devieces.add(discoverDev)
                    }

                    // Each copy is checked against the whole cloud list. If several entities share
                    // a MAC, the last one found wins.
                    devieces.forEach { discoverDev ->
                        t.forEach { deviceEntity ->
                            if (deviceEntity.macAddr == discoverDev.mac) {
                                discoverDev.isOnLine = true
                                discoverDev.name = deviceEntity.deviceName
                                discoverDev.password = deviceEntity.password
                                discoverDev.userName = deviceEntity.username
                            }
                        }
                    }
                    // Unmatched devices get "admin" with an empty password, which makes initCamera
                    // use the factory password.
                    devieces.forEach { device ->
                        if (!device.isOnLine) {
                            device.isOnLine = false
                            device.userName = "admin"
                            device.password = ""
                        }
                    }




                    // setNewInstance replaces the adapter data, and the page state switches to
                    // empty or content according to the merged list.
                    deviceAdapter.setNewInstance(devieces)
                    if (devieces.isEmpty()) empty() else content()
                }
            })
    }


    /**
     * The LAN search runs again every time the screen resumes, so the list refreshes after
     * returning from setup screens.
     */
    override fun onResume() {
        super.onResume()

        searchDevice(deviceAdapter = deviceAdapter!!)
    }

    /**
     * Retrying from the error page reruns the same search.
     */
    override fun errorChickData() {
        super.errorChickData()
        searchDevice(deviceAdapter = deviceAdapter!!)
    }


    /**
     * apply ignores the emitted string and only runs the blocking discovery on the io scheduler.
     * Results are delivered on the main thread.
     */
    private fun searchDevice(deviceAdapter: DeviceDemoAdapter) {
        Observable.just("8").map(object : Function<String, Array<DiscoveryDev>> {
            override fun apply(t: String): Array<DiscoveryDev> {
                return SDKManager.getInstance().discoveryDeviceInWLAN()
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CloudObserver<Array<DiscoveryDev>>(baseDisposable) {
                override fun onNext(t: Array<DiscoveryDev>) {
                    hideLoading()
                    // An empty result shows the empty state without querying the cloud.
                    if (t.isNullOrEmpty()) {
                        hideLoading()
                        empty()
                    } else {
                        val devers = ArrayList<DiscoveryDev>()
                        //过滤第21位为4的uid
                        for (discoveredDevice in t) {
                            // Uids with '4' as their 21st character are left out before the merge.
                            if (discoveredDevice.uid[20] != '4') {
                                devers.add(discoveredDevice)
                            }
                        }
                        queryDeviceByUser(devers, deviceAdapter)
                    }
                }

                // The overlay appears on subscribe and is hidden on the first result or on error,
                // before the cloud query begins.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoading("LocalAreaSearchActivity")
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                }
            })
    }


}
