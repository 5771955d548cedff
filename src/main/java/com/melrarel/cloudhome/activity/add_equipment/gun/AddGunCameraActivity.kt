/*
 * Connects to a camera by the uid passed in the intent, reads its device info and abilities
 * through the SDK, registers it with the cloud service, and then opens the device naming screen.
 * Each step starts the next only from its success callback: getBaseInfo, getDeInfo, getDevAbility,
 * addEquipmentToCloud and, if push is supported, setPushConfig. The camera, devInfo and devAblity
 * fields carry state between these callbacks. A login error 15 triggers a credential change that
 * restarts the chain. Any other failure shows the failed state, whose retry button runs the chain
 * again.
 */
package com.melrarel.cloudhome.activity.add_equipment.gun

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation

import com.google.gson.Gson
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
import com.melrarel.cloudhome.entity.DiscoverStatueDev
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.utils.SignUtils
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_add_gun_camera.*

class AddGunCameraActivity : BaseActivity() {

    override fun getlayoutId() = R.layout.activity_add_gun_camera

    // Only the uid is set here. getDeInfo later overwrites mac, name and uid with the values the
    // device reports.
    override fun initView(savedInstanceState: Bundle?) {
        val mk = DiscoveryDev().apply {
            uid = intent.getStringExtra("uid")
        }
        showConnect()
        getBaseInfo(mk)
    }
    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this,Color.WHITE,0)
    }
    //连接成功
    fun showSuccessed() {
        link_loading_img.clearAnimation()
        statue_img.setBackgroundResource(R.drawable.linked)
        statue_tv.text = "连接成功！"
        operate_tv.text = ""
        operate_tv.visibility = View.GONE
        link_loading_img.visibility = View.GONE
    }

    //连接失败
    fun showFailed() {
        link_loading_img.clearAnimation()
        statue_img.setBackgroundResource(R.drawable.link_failed)
        statue_tv.text = "链接失败，\n请重新尝试链接设备！"
        operate_tv.visibility = View.VISIBLE
        operate_tv.text = "重新连接"
        link_loading_img.visibility = View.GONE
        // A retry builds a fresh DiscoveryDev but keeps the camera field, so getBaseInfo reuses
        // the previous camera unless one is cached under the uid.
        operate_tv.setOnClickListener {
            val mk = DiscoveryDev().apply {
                uid = intent.getStringExtra("uid")
            }
            getBaseInfo(mk)
            showConnect()
        }
    }

    //连接中
    fun showConnect() {
        operate_tv.text = ""
        operate_tv.visibility = View.GONE
        statue_img.setBackgroundResource(R.drawable.connectting)
        statue_tv.text = "正在连接中，请等待…"
        link_loading_img.visibility = View.VISIBLE
        //旋转箭头
        val animation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f).apply {
            repeatCount = Animation.INFINITE
            duration = 2000
        }
        link_loading_img.startAnimation(animation)
    }

    // Filled in order: camera, then devInfo, then devAblity. addEquipmentToCloud dereferences all
    // three with !!, so it must only run after both SDK reads have succeeded.
    var camera: IvyCamera? = null
    var devAblity: DevAbility? = null
    var devInfo: DevInfo? = null


    //获取基本信息
    private fun getBaseInfo(mk: DiscoveryDev) {
        // A camera cached under the uid wins, such as the one modifyUsrNamePwd stores with new
        // credentials. Otherwise the current field is kept, and a new camera with user "admin" and
        // the SDK-derived password is built only when the field is null.
        if (MyApplication.getInstance().getCache(mk.uid) != null) {
            camera = MyApplication.getInstance().getCache(mk.uid) as IvyCamera
        }
        if (camera == null) {
            camera = IvyCamera().apply {
                uid = mk.uid
                usrName = "admin"
                password = SDKManager.getInstance().getUnfeelingPassword(mk.uid)
            }
        }
        logUtils("检查账号密码----", "账号----" + camera?.usrName)
        // The password is masked, so only the user name and uid reach the log.
        logUtils("检查账号密码----", "密码----******")
        logUtils("检查账号密码----", "uid----" + mk.uid)
        getDeInfo(mk)
    }

    private fun getDeInfo(mk: DiscoveryDev) {
        camera?.getDevInfo(object : ISdkCallback<DevInfo> {

            // The mac, name and uid written into mk here are the ones later sent to the cloud.
            override fun onSuccess(p0: DevInfo) {
                devInfo = p0
                mk.mac = p0.mac
                mk.name = p0.devName
                mk.uid = p0.uid
                logUtils("获取设备信息----", "成功")
                getDevAbility(mk)
            }

            override fun onError(p0: Int) {
                logUtils("DevInfo--->onError", p0.toString())
                hideLoading()
                showFailed()
            }

            override fun onLoginError(p0: Int) {
                logUtils("DevInfo--->onLoginError", p0.toString())
                // Login error 15 leads to a credential change and a full retry. Every other code
                // ends in the failed state.
                if (p0 == 15) {
                    logUtils("modifyUsrNameAndPwd--->开始", "getDevInfo的errorCode=15")
                    modifyUsrNamePwd(mk)
                } else {
                    showLoginErrorMsg(p0.toString())
                    showFailed()
                    hideLoading()
                }
            }


        })
    }

    private fun getDevAbility(mk: DiscoveryDev){
        camera?.getDevAbility(object :ISdkCallback<DevAbility>{
            override fun onSuccess(p0: DevAbility?) {
                devAblity=p0
                // Cached under uid plus "devAblity" (uid "ABC" gives "ABCdevAblity"), so it does
                // not collide with the camera cached under the bare uid.
                MyApplication.getInstance().putCache(camera!!.uid+"devAblity",devAblity)
                logUtils("DevAbility--->",Gson().toJson(devAblity))
                addEquipmentToCloud(mk)
            }

            override fun onError(p0: Int) {
                logUtils("DevAbility失败onError--->",p0.toString())
                showLoginErrorMsg(p0.toString())
                hideLoading()
                showFailed()
            }

            override fun onLoginError(p0: Int) {
                hideLoading()
                showFailed()
                showLoginErrorMsg(p0.toString())
                logUtils("DevAbility失败onLoginError--->",p0.toString())
            }
        })
    }

    // Sets user "camuser01" with a newly generated password. On success the old connection is
    // destroyed and a new camera with these credentials is cached under the uid. getBaseInfo then
    // picks up that cached camera and restarts the chain.
    private fun modifyUsrNamePwd(mk: DiscoveryDev) {
        val password = SignUtils.newDevicePassword()
        camera?.modifyUsrNameAndPwd("camuser01", password, object : ISdkCallback<Any> {
            override fun onSuccess(p0: Any?) {
                camera?.destroyBySyn()
                camera = IvyCamera()
                camera?.uid = mk.uid
                camera?.usrName = "camuser01"
                camera?.password = password
                MyApplication.getInstance().putCache(mk.uid, camera)
                getBaseInfo(mk)
                logUtils("modifyUsrNameAndPwd--->成功", "成功")
                logUtils(
                    "modifyUsrNameAndPwd--->camera账号密码",
                    "账号=" + camera?.usrName + "--密码=******"
                )
            }

            override fun onError(p0: Int) {
                hideLoading()
                showFailed()
                logUtils("modifyUsrNameAndPwd--->onError", "失败码" + p0)
            }

            override fun onLoginError(p0: Int) {
                hideLoading()
                showFailed()
                logUtils("modifyUsrNameAndPwd--->onLoginError", "失败码" + p0)
            }
        })
    }

    // Locks on the activity instance.
    @Synchronized
    fun addEquipmentToCloud(mk: DiscoveryDev) {
        // Fields other than uid, mac and name come from mk as built in initView or the retry
        // listener, where only uid is set.
        val data = DiscoverStatueDev().apply {
            userName = camera?.usrName
            password = camera?.password
            version = mk.version
            ip = mk.ip
            mask = mk.mask
            dns = mk.dns
            port = mk.port
            mac = mk.mac
            uid = mk.uid
            name = mk.name
            state = mk.state
        }
        val options = HashMap<String, String>()
        options["clientId"] = "YOUR_CLIENT_ID"
        options["openId"] = Constant.OPENID
        options["accessToken"] = Constant.ACCESSTOKEN
        options["macAddr"] = data.mac
        options["ipcUid"] = data.uid
        options["deviceName"] = data.name
        options["username"] = data.userName
        // The camera password is sent base64-encoded, while the user name goes in plain.
        options["password"] = SignUtils.base64En(camera!!.password)
        // Push support maps to "2" or "0", while storage and rich media map to "1" or "0".
        options["hasusertag"] = if (devAblity!!.enableFoscamPush) 2.toString() else 0.toString()
        options["supportStore"] = if (devAblity!!.enableFoscamStorage) 1.toString() else 0.toString()
        options["supportRichMedia"] = if (devAblity!!.enableFoscamRichPush) 1.toString() else 0.toString()
        options["productName"] = devInfo!!.productName
        options["sysVersion"] = devInfo!!.hardwareVersion
        options["appVersion"] = devInfo!!.firmwareVersion
        options["oemCode"] = 9000.toString()
        options["appOemCode"] = 9000.toString()
        CloudRepository.getIns().addOemDevice(options).subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
            // Push configuration is only attempted when the device supports push. Its result does
            // not delay the switch to UpdateDeviceNameActivity, which receives the registered data
            // as the "device" extra.
            override fun onNext(t: BaseEntity<Any>) {
                hideLoading()
                if (devAblity!!.enableFoscamPush) {
                    setPushConfig()
                }
                showSuccessed()
                val intent = Intent(mContext, UpdateDeviceNameActivity::class.java)
                intent.putExtra("device", data)
                startActivity(intent)
                finish()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                hideLoading()
                if (e is DefaultErrorException){
                    // Only this server error code gets its own message. Every error, including
                    // this one, then shows the failed state.
                    if (e.errorCode == "020042")
                        showMsg("设备已被其他用户添加")
                }
                showFailed()
            }
        })
    }

    fun setPushConfig() {
        val serverEntity = MyApplication.BASE_SERVER
        val url = serverEntity.sendMsgUrlSecure
        val list = url.replace("https://", "").split(":")
        val hasPort = list.size > 1
        // All three callbacks are empty, so a failed push setup changes nothing on screen.
        camera?.setPushConfig(serverEntity.tag, url, if (hasPort) list[1].toInt() else 443, devAblity!!.enableFoscamRichPush, object : ISdkCallback<Any> {
            override fun onSuccess(p0: Any?) {

            }

            override fun onError(p0: Int) {

            }

            override fun onLoginError(p0: Int) {

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // A camera cached under its uid stays open so it can be reused.
        if (camera != null && MyApplication.getInstance().getCache(camera!!.uid) !== camera) {
            camera?.destroyBySyn()
        }
    }

    fun callBack(view: View) {
        onBackPressed()
    }
}
