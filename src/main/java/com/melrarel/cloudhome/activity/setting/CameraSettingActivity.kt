/*
 * Settings hub for one camera: it reads the DeviceEntity from the intent, takes the logged-in
 * IvyCamera from the application cache by uid, and opens each setting screen from its buttons.
 * With a camera present it reads the device info and asks the cloud whether newer firmware exists,
 * showing a red dot if so; the 隐藏固件红点 event hides the dot and runs that check again. Deleting
 * first unbinds the camera in the cloud, then destroys and clears the cached camera, and after
 * that either wipes the local picture and video folders or goes straight back to MainActivity. The
 * 更新 event changes only the in-memory dev, which later screens receive.
 */
package com.melrarel.cloudhome.activity.setting

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.activity.backplay.SdCardSettingActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.dialog.DeleteNvrDialog
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.entity.cloudbackplay.HardUpBaseEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.message.DeviceRefreshMessage
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.StatusBarUtil

import java.io.File
import java.util.HashMap

/**
 *@Description 摄像机设置
 *
 */
class CameraSettingActivity : BaseActivity() {
    /**
     * Null when the cache holds no camera for this uid; the only use goes through ?., so the
     * screen still opens.
     */
    var camera: IvyCamera? = null
    /**
     * Set first in initView from the ivyDevice extra; a missing extra or one of another type makes
     * the cast throw.
     */
    lateinit var dev: DeviceEntity

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun initView(savedInstanceState: Bundle?) {
        dev = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        findViewById<TextView>(R.id.title_tv).text = "设置"
        // The sub-screens that take no extra (InfraredModeSet, and through SuperSetting EnergyHz)
        // read the camera from this sticky message.
        if (MyApplication.getInstance().getCache(dev.uid) != null) {
            // The cast assumes whatever the cache holds for this uid is an IvyCamera.
            camera = MyApplication.getInstance().getCache(dev.uid) as IvyCamera
            LiveEventBus.get<Any>("camera").post(CameraLoginSuccessMsg(128, dev.uid))
            // The firmware check needs getDevInfo, so it runs only when a camera was found.
            getFirmVersion()
        } else {
            showMsg("camera不存在")
        }
        // Buttons are wired in both branches, so the sub-screens open even without a cached
        // camera.
        initClick()
        ///隐藏固件红点并重新获取固件版本
        LiveEventBus
            .get("隐藏固件红点", DeviceRefreshMessage::class.java)
            .observe(this, Observer { t ->
                if (t.reqNum == 132) {
                    // Request 132 hides the dot at once, then the check runs again and shows the
                    // dot again if the cloud still lists firmware.
                    findViewById<View>(R.id.circle_red_View).visibility = View.GONE
                    getFirmVersion()
                }
            })

        // Only reqNum 133 on this channel renames; the new name stays in this activity's dev and
        // reaches only the screens opened afterwards with dev.
        LiveEventBus
            .get("更新", DeviceRefreshMessage::class.java)
            .observe(this, Observer { t ->
                if (t.reqNum == 133) dev.deviceName = t.message
            })
    }

    //获取云端服务器固件版本号, 有新版本时显示红点
    private fun getFirmVersion() {
        camera?.getDevInfo(object : ISdkCallback<DevInfo> {
            // Both errors are ignored, so the dot is left as it is.
            override fun onLoginError(errCode: Int) {
            }

            override fun onError(p0: Int) {
            }

            override fun onSuccess(p0: DevInfo) {
                val sysVersions = p0.hardwareVersion.split(".")
                val versions = p0.firmwareVersion.split(".")
                // With fewer than four parts in either version no query is made and the dot is not
                // touched.
                if (sysVersions.size < 4 || versions.size < 4) return
                val map = HashMap<String, String>()
                map["clientId"] = "oemkey"
                map["openId"] = Constant.OPENID
                map["accessToken"] = Constant.ACCESSTOKEN
                map["macAddr"] = dev.macAddr
                map["machineTypeName"] = p0.productName
                map["sysVersion1"] = sysVersions[0]
                map["sysVersion3"] = sysVersions[2]
                map["sysVersion4"] = sysVersions[3]
                map["appVersion1"] = versions[0]
                map["appVersion3"] = versions[2]
                // Anything after an underscore is cut off: 4_p5 is sent as 4.
                map["appVersion4"] = versions[3].substringBefore("_")
                if (versions[3].contains("_")) {
                    // Both p and P are stripped, so a suffix _P12 is sent as 12; without an
                    // underscore no patchVersion key is sent at all.
                    map["patchVersion"] = versions[3].substringAfter("_").replace("p", "").replace("P", "")
                }
                map["oemCode"] = "9000"
                CloudRepository.getIns().queryFirmVersion(map)
                    .subscribe(object : CloudObserver<HardUpBaseEntity>(baseDisposable) {
                        override fun onNext(t: HardUpBaseEntity) {
                            // A non-empty errorCode, or a null or empty firmware list, hides the
                            // dot.
                            findViewById<View>(R.id.circle_red_View).visibility =
                                if (t.errorCode == "" && !t.firmwareList.isNullOrEmpty()) View.VISIBLE else View.GONE
                        }
                    })
            }
        })
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        // Most screens get the current dev under ivyDevice; ShareMenuActivity reads it under
        // device instead.
        findViewById<View>(R.id.camera_info_tv).setOnClickListener {
            AppManager.jump(CameraInfoActivity::class.java, "ivyDevice", dev)
        }
        findViewById<View>(R.id.firm_update_ll).setOnClickListener {
            AppManager.jump(FirmUpdateActivity::class.java, "ivyDevice", dev)
        }
        findViewById<View>(R.id.super_setting_tv).setOnClickListener {
            AppManager.jump(SuperSettingActivity::class.java, "ivyDevice", dev)
        }
        findViewById<View>(R.id.infrared_tv).setOnClickListener {
            AppManager.jump(InfraredModeSetActivity::class.java)
        }
        findViewById<View>(R.id.sd_card_tv).setOnClickListener {
            AppManager.jump(SdCardSettingActivity::class.java, "ivyDevice", dev)
        }
        findViewById<View>(R.id.safe_setting_tv).setOnClickListener {
            AppManager.jump(IpcSafeSettingActivity::class.java, "ivyDevice", dev)
        }
        findViewById<View>(R.id.share_menu_tv).setOnClickListener {
            AppManager.jump(ShareMenuActivity::class.java, "device", dev)
        }
        findViewById<View>(R.id.function_tv).setOnClickListener {
            AppManager.jump(FunctionIntroduceActivity::class.java)
        }
        findViewById<View>(R.id.delete_bt).setOnClickListener {
            // Deleting always goes through the confirm dialog first.
            deleteDialogshow()
        }
    }

    /**
     *
     * 确认删除主动提示dialog
     */
    private fun deleteDialogshow() {
        val dialog = DeleteNvrDialog(mContext)
        dialog.setTitleMsg("确定要删除摄像机?")
        dialog.setContent("删除设备的历史记录")
        dialog.setDialogClick(object : DeleteNvrDialog.DialogClick {
            override fun cancleClick() {

            }

            // b decides whether local images and videos are also removed after the cloud unbind.
            override fun confirmClick(b: Boolean) {
                deleteCamera(dev, b)
            }
        })
        // After the activity is destroyed the dialog is built but never shown, so no delete can
        // start from it.
        if (!isDestroyed) {
            dialog.show()
            dialog.showTitle(true)
        }
    }

    /**
     * 本地删除视频图片
     * @param entity
     */
    fun deleteCameraFile(entity: DeviceEntity) {
        XXPermissions.with(mContext)
            .permission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .request(object : OnPermissionCallback {
                // The all flag is not read, so the wipe runs whenever this callback is called.
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    for (path in arrayOf(Constant.IMAGE_PARENT_PATH, Constant.VIDEO_PARENT_PATH)) {
                        // Files sit per user and device: the parent path, then OPENID, then the
                        // MAC address, once under the image root and once under the video root.
                        val dir = File(path + "/" + Constant.OPENID + "/" + entity.macAddr)
                        if (dir.exists() && dir.isDirectory) {
                            // Only entries directly inside the folder are deleted; the folder
                            // itself remains, and a subfolder that still holds files is not
                            // removed.
                            for (file in dir.listFiles()) {
                                file.delete()
                            }
                        }
                    }
                    showMsg("删除历史记录")
                    // This return to MainActivity replaces the one deleteCamera makes when no wipe
                    // is wanted.
                    AppManager.jump(MainActivity::class.java)
                }
            })
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_camera_setting
    }

    /**
     * 删除设备 云端解绑
     * @param myEntity
     */
    private fun deleteCamera(myEntity: DeviceEntity, boolean: Boolean) {
        // The unbind request carries only the credentials and the MAC address, not the uid.
        val map = HashMap<String, String>()
        map["clientId"] = "oemkey"
        map["openId"] = Constant.OPENID
        map["accessToken"] = Constant.ACCESSTOKEN
        map["macAddr"] = myEntity.macAddr

        CloudRepository.getIns().delOemDeviceByMac(map)
            .subscribe(object : CloudObserver<BaseEntity<*>>(baseDisposable) {
                // Everything below runs only in onNext, so when the unbind fails nothing local is
                // removed.
                override fun onNext(baseEntity: BaseEntity<*>) {
                    showMsg("删除成功")
                    // The camera is destroyed and its cache slot set to null, so a later lookup
                    // for this uid finds none and this screen shows camera不存在.
                    if (MyApplication.getInstance().getCache(myEntity.uid) != null) {
                        (MyApplication.getInstance().getCache(myEntity.uid) as IvyCamera).destroy()
                        MyApplication.getInstance().putCache(myEntity.uid, null)
                    }
                    // true from the dialog wipes local files and returns home only after the
                    // permission request; false returns home at once.
                    if (boolean) {
                        deleteCameraFile(myEntity)
                    } else {
                        AppManager.jump(MainActivity::class.java)
                    }
                }
            })
    }

}
