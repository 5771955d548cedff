/*
 * Shows the settings screen for one NVR passed in the "ivyDevice" intent extra, using the IvyNVR
 * object cached under the device uid. At start, and when a matching event-bus message arrives, it
 * reads device info through the NVR SDK and asks the cloud whether newer firmware exists, showing
 * or hiding a red dot. Each row opens a detail screen with the same DeviceEntity, while restart
 * and delete first go through confirm dialogs. Deleting unbinds the device in the cloud, destroys
 * and clears the cached NVR, and can wipe local image and video folders before returning to
 * MainActivity.
 */
package com.melrarel.cloudhome.activity.setting

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.activity.nvr.NvrDiskInfoActivity
import com.melrarel.cloudhome.activity.nvr.NvrFirmUpdateActivity
import com.melrarel.cloudhome.activity.nvr.NvrInfoActivity
import com.melrarel.cloudhome.activity.nvr.NvrPlayBackActivity
import com.melrarel.cloudhome.activity.nvr.NvrSenseHomeActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.customs.LinearArrowView
import com.melrarel.cloudhome.dialog.DeleteNvrDialog
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.entity.cloudbackplay.NvrFirmUpBaseEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.DeviceRefreshMessage
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.StatusBarUtil

import java.io.File
import java.util.HashMap

/**
 *@Description nvr设置
 *
 */
class NvrSettingActivity : BaseActivity() {
    /**
     * Stays null unless the application cache holds an entry under dev.uid; while null, the
     * firmware check and the reboot do nothing.
     */
    var ivyNVR: IvyNVR? = null
    /**
     * Passed unchanged to every child screen and to deleteNvr, so it must be set before initClick
     * binds the handlers.
     */
    lateinit var dev: DeviceEntity

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }
    override fun initView(savedInstanceState: Bundle?) {
        // The cast throws if the extra is missing or is not a DeviceEntity.
        dev = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        findViewById<TextView>(R.id.title_tv).text = "设置"
        if (dev!=null){
            // The cache entry must be an IvyNVR for the cast to succeed; with no entry, ivyNVR
            // stays null and initData's request is skipped through the safe calls.
            if (MyApplication.getInstance().getCache(dev!!.uid) != null) {
                ivyNVR =
                    MyApplication.getInstance().getCache(dev!!.uid) as IvyNVR
            }
            initData()
        }
        initClick()
        ///隐藏固件红点并重新获取固件版本
        LiveEventBus
            .get("隐藏固件红点", DeviceRefreshMessage::class.java)
            .observe(this, Observer { t ->
                if (t.reqNum == 132) {
                    // Only reqNum 132 hides the dot, and the re-fetch that follows can show it
                    // again if the server still reports firmware.
                    findViewById<View>(R.id.circle_red_View).visibility = View.GONE
                    getFirmVersion()
                }
            })

        // For reqNum 133 only the in-memory dev name changes, so screens opened afterwards receive
        // the new name; nothing on this screen is redrawn.
        LiveEventBus
            .get("更新", DeviceRefreshMessage::class.java)
            .observe(this, Observer { t ->
                if (t.reqNum == 133) dev!!.deviceName = t.message
            })
    }

    private fun initData() {
        getFirmVersion()
    }

    //获取云端服务器固件版本号
    private fun getFirmVersion() {
        // Runs before every device-info request, including the re-check triggered by the event
        // bus.
        ivyNVR?.resetConfiguration()
        ivyNVR?.getDevInfo(object : ISdkCallback<DevInfo> {
            override fun onLoginError(errCode: Int) {
            }

            override fun onError(p0: Int) {
            }

            // The product name and firmware version reported by the device become machineTypeName
            // and version in the cloud query, next to the session's OPENID and ACCESSTOKEN.
            override fun onSuccess(p0: DevInfo) {
                val map = HashMap<String, String>()
                map["clientId"] = "oemkey"
                map["openId"] = Constant.OPENID
                map["accessToken"] = Constant.ACCESSTOKEN
                map["machineTypeName"] = p0.productName
                map["version"] = p0.firmwareVersion
                map["oemCode"] = "9000"

                val repository =
                    CloudRepository.getIns().queryNvrFirmVersion(map)
                // The subscription is tied to baseDisposable, and onNext changes views directly.
                repository.subscribe(object : CloudObserver<NvrFirmUpBaseEntity>(baseDisposable) {
                    override fun onNext(t: NvrFirmUpBaseEntity) {
                        // The dot shows only when errorCode equals the empty string and firmware
                        // is non-null; any other errorCode, or a null firmware, hides it.
                        if (t.errorCode==""){
                            if (t.firmware==null){
                                findViewById<View>(R.id.circle_red_View).visibility =
                                    View.GONE
                            }else{
                                findViewById<View>(R.id.circle_red_View).visibility =
                                    View.VISIBLE
                            }
                        }else{
                            findViewById<View>(R.id.circle_red_View).visibility =
                                View.GONE
                        }
                    }
                })

            }

        })
    }

    private fun initClick() {
        // Marks the restart row in the red text color before its click handler is attached.
        findViewById<LinearArrowView>(R.id.restart_arrow).setLeftTextColor(R.color.c_txt_red)
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        findViewById<LinearArrowView>(R.id.nvr_msg_arrow).setOnClickListener {
            AppManager.jump(
                NvrInfoActivity::class.java,
                "ivyDevice",
                dev
            )
        }
        findViewById<LinearArrowView>(R.id.nvr_disk_arrow).setOnClickListener {
            AppManager.jump(
                NvrDiskInfoActivity::class.java,
                "ivyDevice",
                dev
            )
        }
        findViewById<LinearArrowView>(R.id.nvr_playback_arrow).setOnClickListener {
            // Builds the Intent directly instead of using AppManager.jump, but uses the same
            // "ivyDevice" key, so the playback screen reads the extra the same way.
            val intent = Intent(mContext, NvrPlayBackActivity::class.java)
            intent.putExtra("ivyDevice", dev)
            startActivity(intent)
        }
        findViewById<LinearArrowView>(R.id.nvr_alarm_arrow).setOnClickListener {
            AppManager.jump(
                NvrSenseHomeActivity::class.java,
                "ivyDevice",
                dev
            )
        }
        findViewById<LinearLayout>(R.id.nvr_update_arrow).setOnClickListener {
            AppManager.jump(
                NvrFirmUpdateActivity::class.java,
                "ivyDevice",
                dev
            )
        }
        findViewById<LinearArrowView>(R.id.restart_arrow).setOnClickListener {
            restartDevice()
        }
        findViewById<Button>(R.id.delete_bt).setOnClickListener {
            deleteDialogshow()
        }
    }

    /**
     *
     * 确认删除主动提示dialog
     */
    private fun deleteDialogshow() {
        val dialog = DeleteNvrDialog(mContext)
        dialog.setTitleMsg("确定要删除NVR?")
        dialog.setContent("删除设备的历史记录")
        dialog.setDialogClick(object : DeleteNvrDialog.DialogClick {
            override fun cancleClick() {

            }

            // b decides whether local history files are also wiped after the cloud unbind
            // succeeds.
            override fun confirmClick(b: Boolean) {
                deleteNvr(dev,b)
            }
        })
        // The dialog is shown only while the activity is alive.
        if (!isDestroyed) {
            dialog.show()
            dialog.showTitle(true)
        }
    }

    /**
     * 本地删除视频图片
     * @param entity
     */
    fun deleteNvrFile(entity: DeviceEntity) {
        /// 动态申请存储权限
        XXPermissions.with(mContext)
            .permission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .request(object : OnPermissionCallback {
                // Files are removed only in this granted callback, so no local files are touched
                // without the permission.
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    // For example, an image path is IMAGE_PARENT_PATH, then OPENID, then macAddr,
                    // joined by "/"; the video path follows the same pattern under
                    // VIDEO_PARENT_PATH.
                    val saveFileimg =
                        Constant.IMAGE_PARENT_PATH + "/" + Constant.OPENID + "/" + entity.macAddr
                    val saveFilevideo =
                        Constant.VIDEO_PARENT_PATH + "/" + Constant.OPENID + "/" + entity.macAddr

                    val fvideo = File(saveFilevideo)
                    val imgdirpath = File(saveFileimg)

                    ///删除的是文件夹 里面的内容全删除
                    if (imgdirpath.exists() && imgdirpath.isDirectory) {
                        // Deletes only the direct entries of the folder, and File.delete returns
                        // false for a subdirectory that is not empty, a result this loop ignores.
                        for (file in imgdirpath.listFiles()) {
                            file.delete()
                        }
                    }

                    ///删除的是文件夹 里面的内容全删除
                    if (fvideo.exists() && fvideo.isDirectory) {
                        for (file in fvideo.listFiles()) {
                            file.delete()
                        }
                    }

                    // Runs after both folders are handled, even when neither exists.
                    showMsg("删除历史记录")
                    AppManager.jump(MainActivity::class.java)
                }
            })
    }

    /**
     *
     * 设备重启
     */
    private fun restartDevice() {
        val dialog = TipsDialog(mContext)
        dialog.setContent("重启NVR?")
        dialog.setDialogClick(object : TipsDialog.DialogClick {
            override fun cancleClick() {

            }

            override fun confirmClick() {
                // Confirming does nothing when no cached NVR was found.
                if (ivyNVR == null) return
                // Each of the three SDK callbacks hides this loading, so it is never left showing.
                showLoading("NvrSettingActivity")
                ivyNVR?.rebootDevice(object : ISdkCallback<Any> {
                    override fun onLoginError(p0: Int) {
                        hideLoading()
                    }

                    override fun onError(p0: Int) {
                        hideLoading()
                    }

                    override fun onSuccess(p0: Any?) {
                        hideLoading()
                        // Only a successful reboot leaves this screen; on an error the user stays
                        // here.
                        AppManager.jumpAndFinish(MainActivity::class.java)
                    }
                })
            }
        })
        if (!isDestroyed) {
            dialog.show()
            dialog.showTitle(true)
        }
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_nvr_setting
    }

    /**
     * 删除设备 云端解绑
     * @param myEntity
     */
    private fun deleteNvr(myEntity: DeviceEntity, boolean: Boolean) {
        val map = HashMap<String, String>()
        map["clientId"] = "oemkey"
        map["openId"] = Constant.OPENID
        map["accessToken"] = Constant.ACCESSTOKEN
        // The cloud record is identified by the entity's id, not by its uid.
        map["id"] = myEntity.id.toString()

        val repository =
            CloudRepository.getIns().delOemNvrById(map)
        repository.subscribe(object :
            CloudObserver<BaseEntity<*>>(baseDisposable) {
            override fun onNext(baseEntity: BaseEntity<*>) {
                // The cached SDK object is destroyed and its cache entry set to null, so later
                // lookups by this uid find nothing.
                if (MyApplication.getInstance().getCache(myEntity.uid) != null) {
                    val ivyDevice =
                        MyApplication.getInstance().getCache(myEntity.uid) as IvyNVR?
                    ivyDevice!!.destroy()
                    MyApplication.getInstance().putCache(myEntity.uid, null)
                }
                // The true branch reaches MainActivity through deleteNvrFile once the permission
                // is granted, and the false branch goes there at once.
                if (boolean==true){
                    deleteNvrFile(dev)
                }else{
                    AppManager.jump(MainActivity::class.java)
                }
            }
        })
    }

}
