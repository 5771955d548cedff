/*
 * Shows and edits one camera's details: the device passed in the intent, the camera object cached
 * under its uid, the firmware version and uid read from that camera, and the name fetched from the
 * cloud by MAC address. Renaming happens in two stages: updateDeviceName first writes the name to
 * the camera through its SDK callback, and only on success does upDateOnline send the full device
 * record with the new name to the cloud, broadcast refresh messages on LiveEventBus and close the
 * screen. initView must run first, because it sets deviceEntity and, when the cache has an entry,
 * camera; every later path reads them.
 */
package com.melrarel.cloudhome.activity.setting

import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.exception.DefaultErrorException
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.message.DeviceRefreshMessage
import com.melrarel.cloudhome.utils.CloudToastUtils
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_camera_info.*

class CameraInfoActivity : BaseActivity() {
    private val reg_need_modify_device_name = "[ 0-9a-zA-Z_\\-\\s]{1,20}"

    private fun matchRules(): Boolean = true


    lateinit var deviceEntity: DeviceEntity
    lateinit var camera: IvyCamera


    override fun initView(savedInstanceState: Bundle?) {
        // The intent extra "ivyDevice" must hold a DeviceEntity; a missing or different extra
        // makes this cast throw before any view is set up.
        deviceEntity = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        title_tv.text = "设备信息"
        /**
         * 限制设备名称最多输入15个字符，超出部分截掉
         */
        val gg = object : InputFilter {
            // Returning source keeps the input, a shorter sequence truncates it and "" drops it.
            // Example: dest holds 13 characters and nothing is selected, and "xyz" is pasted;
            // oldLength is 13 and newLength is 16, which is over 15, so a toast is shown and only
            // "xy" is kept.
            override fun filter(
                source: CharSequence?,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int,
            ): CharSequence? {
                // Deletions arrive with an empty source, and returning "" lets them go through
                // unchanged.
                if (source.isNullOrEmpty())
                    return ""
                //oldLength dest去掉被替换部分后的长度
                val oldLength = (dest?.length ?: 0) - (dend - dstart)
                //插入后和新输入字符串整体长度
                val newLength = oldLength + source!!.length
                //超出了最大的长度限制
                if (newLength > 15) {
                    CloudToastUtils.show("摄像机名称最多输入15个字符")
                    // If dest already holds 15 or more characters, none of the new input is kept.
                    return if (oldLength < 15) {
                        source.subSequence(0, 15 - oldLength)
                    } else ""
                }
                return source
            }
        }
        device_name_et.filters = arrayOf(gg)
        deviceEntity?.let {
            // The camera can be used only if an earlier screen put it in the application cache
            // under this uid; otherwise camera stays uninitialized, and updateDeviceName then
            // refuses to run.
            if (MyApplication.getInstance().getCache(deviceEntity.uid) != null) {
                camera = MyApplication.getInstance().getCache(deviceEntity!!.uid) as IvyCamera
                // Code 128 on the "camera" channel carries the uid, so sticky observers on other
                // screens can fetch the same cached camera.
                LiveEventBus.get<Any>("camera").post(
                    CameraLoginSuccessMsg(128,
                        deviceEntity!!.uid)
                )
                getCameraInfo()
            } else {
                showMsg("camera不存在")
            }
        }
        back_img.setOnClickListener { onBackPressed() }

        mac_tv.text = deviceEntity.macAddr
        // Runs whether or not the camera was cached; the cloud's name overwrites
        // deviceEntity.deviceName and fills the edit field.
        queryDeviceByMac()
        complete_bt.setOnClickListener {
            // The checks run in order: an empty name is rejected, then a name longer than 20, and
            // only otherwise does the rename start on the camera.
            if (device_name_et.text.toString().isNullOrEmpty())
                showMsg("设备名称不能为空")
            else {
                if (device_name_et.text.toString().length > 20)
                    showMsg("最大支持20个字符")
                else updateDeviceName()
            }
        }


    }

    // Called only from the camera's rename success callback, so the name changes on the device
    // before it changes in the cloud record.
    private fun upDateOnline() {
        val map = HashMap<String, String>()
        map.put("clientId", "oemkey")
        map.put("openId", Constant.OPENID)
        map.put("accessToken", Constant.ACCESSTOKEN)
        map.put("macAddr", deviceEntity!!.macAddr)
        map.put("deviceName", device_name_et.text.toString())
        map.put("username", deviceEntity!!.username)
        map.put("password", deviceEntity!!.password)
        // Flags are sent as strings because the request map is String to String.
        map.put("hasusertag", java.lang.String.valueOf(deviceEntity!!.hasusertag))
        map.put("supportStore", java.lang.String.valueOf(deviceEntity!!.supportStore))
        map.put("supportRichMedia", java.lang.String.valueOf(deviceEntity!!.supportRichMedia))
        map.put("productName", deviceEntity!!.productName)
        CloudRepository.getIns().updateOemDevice(map)
            .subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
                // On success two broadcasts go out, code 112 asking for a device-list refresh and
                // code 133 carrying the new name, and then the screen closes.
                override fun onNext(t: BaseEntity<Any>) {
                    hideLoading()
                    LiveEventBus.get<Any>("设备数量刷新")
                        .post(DeviceRefreshMessage(112, "刷新"))
                    LiveEventBus.get<Any>("更新")
                        .post(DeviceRefreshMessage(133,device_name_et.text.toString()))
                    finish()
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoading("")
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()

                    if (e is DefaultErrorException) {
                        // Error code "020041" means the device is gone: the user is told, and a
                        // device-list refresh is posted. Other errors only hide the loading state
                        // after the base observer handles them.
                        if (e.errorCode == "020041") {
                            showMsg("设备已经被删除，请确定")
                            LiveEventBus.get<Any>("设备数量刷新")
                                .post(DeviceRefreshMessage(112,
                                    "刷新"))
                        }
                    }
                }
            })
    }

    private fun updateDeviceName() {
        // camera is lateinit and set only when the cache had an entry; reading it while
        // uninitialized would throw.
        if (!::camera.isInitialized) {
            showMsg("camera不存在")
            return
        }
        showLoading("")
        // If this device-side write fails, upDateOnline never runs and the cloud record keeps the
        // old name.
        camera.updateDeviceName(device_name_et.text.toString(), object : ISdkCallback<Any> {
            override fun onSuccess(result: Any?) {
                hideLoading()
                upDateOnline()
            }

            override fun onError(errorCode: Int) {
                showMsg("修改名称失败请重试")
                hideLoading()
            }

            override fun onLoginError(errorCode: Int) {
                showMsg("修改名称失败请重试")
                hideLoading()
            }
        })
    }

    /**
     * 根据mac地址查询设备名称
     */
    private fun queryDeviceByMac() {
        val map: MutableMap<String, String> = HashMap()
        map["clientId"] = "oemkey"
        map["openId"] = Constant.OPENID
        map["accessToken"] = Constant.ACCESSTOKEN
        map["macAddr"] = deviceEntity!!.macAddr
        CloudRepository.getIns().queryDeviceByMac(map)
            .subscribe(object : CloudObserver<DeviceEntity>(baseDisposable) {
                override fun onNext(devices: DeviceEntity) {
                    // The server's name is copied into the local entity so that later reads and
                    // upDateOnline use it.
                    deviceEntity!!.deviceName = devices.deviceName
                    device_name_et.setText(deviceEntity!!.deviceName)
                    deviceEntity!!.deviceName?.let {
                        // The cursor moves to the end only for names of 15 characters or fewer.
                        // setText runs the same 15-character filter, so a longer name is
                        // shortened, and its full length would be past the end of the text.
                        if (it.length <= 15) device_name_et.setSelection(it.length)
                    }

                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })
    }


    private fun getCameraInfo() {
        showLoading("CameraInfoActivity")
        camera.getDevInfo(object : ISdkCallback<DevInfo> {
            // On success the camera is put back in the cache under the uid and the code-128
            // message is posted again; the device's firmware version and uid are then shown.
            override fun onSuccess(result: DevInfo) {
                hideLoading()
                MyApplication.getInstance().putCache(deviceEntity!!.uid, camera)
                LiveEventBus.get<Any>("camera").post(
                    CameraLoginSuccessMsg(128,
                        deviceEntity.uid))
                versions_tv.text = result.firmwareVersion
                uid_tv.text = result.uid
                logUtils("我的uid---", result.uid)
            }

            override fun onError(errorCode: Int) {
                hideLoading()
            }

            override fun onLoginError(errorCode: Int) {
                hideLoading()
                showMsg("登录失败")
            }
        })
    }


    override fun getlayoutId(): Int {
        return R.layout.activity_camera_info
    }
}
