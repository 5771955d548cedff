/*
 * Lets the user rename a discovered camera. The device arrives in the launching intent, the camera
 * object is taken from the application cache, and its ability flags are fetched in the background
 * while the view is set up. When the user confirms, the new name is first written to the camera
 * through the SDK. Only after that succeeds is the name sent to the cloud service along with the
 * ability flags, and then the main screen opens. The devAblity field links these steps: renaming
 * does nothing until the ability fetch has filled it.
 */
package com.melrarel.cloudhome.activity.add_equipment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import com.dordato.ipclibrary.model.DevAbility
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.activity.setting.NvrSettingActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.entity.DiscoverStatueDev
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.message.DeviceRefreshMessage
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.CloudToastUtils
import com.melrarel.cloudhome.utils.SignUtils
import com.melrarel.cloudhome.utils.StatusBarUtil
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_update_device_name.*
import java.net.URLEncoder
import java.util.Formatter
import java.util.HashMap

class UpdateDeviceNameActivity : BaseActivity() {
    var camera: IvyCamera? = null
    var devAblity: DevAbility? = null
    lateinit var device: DiscoverStatueDev


    override fun initView(savedInstanceState: Bundle?) {
        // The launching intent must carry a DiscoverStatueDev under "device"; if it is missing or
        // of another type, the cast throws and setup stops.
        device = intent.getSerializableExtra("device") as DiscoverStatueDev

        device_name_tv.text = device.name
        // Using the current name as the hint means the field starts empty, and leaving it empty
        // takes the skip path in the click handler.
        device_name_et.hint = device.name

        // An empty source means a deletion or a cleared span, so returning "" lets it through
        // unchanged.
        val inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            if (source == null || source.length == 0) {
                return@InputFilter ""
            }
            // This is the length the text will have outside the replaced range [dstart, dend).
            val dindex = (dest?.length ?: 0) - (dend - dstart)
            var slen = source.length


            // Counts the current text minus the replaced range. Example: 12 chars kept and 5
            // pasted keeps the first 3; with 15 kept, nothing is inserted.
            if (dindex + slen > 15) {
                CloudToastUtils.show("摄像机名称最多输入15个字符")
                if (dindex < 15) {
                    source.subSequence(0, 15 - dindex)
                } else {
                    ""
                }
            } else {
                source
            }

        }

        device_name_et.filters = arrayOf(inputFilter)
        complete_tv.setOnClickListener {
            // An empty field is treated as keeping the current name, and the main screen opens
            // without any rename call.
            if (device_name_et.text.toString().isEmpty()) {
                startActivity(Intent(mContext, MainActivity::class.java))
            } else {
                if (device_name_et.text.toString().length > 20) {
                    showMsg("最大支持20个字符")
                } else {
                    updateDeviceName()
                }
            }

        }
        back_img.setOnClickListener { onBackPressed() }
        // The cache is keyed by the device uid; when nothing is cached, camera stays null and each
        // later camera?. call is skipped.
        val managerCamera: IvyCamera? =
            if (MyApplication.getInstance().getCache(device.uid) != null) {
                MyApplication.getInstance().getCache(device.uid) as IvyCamera
            } else {
                showMsg("camera不存在")
                null
            }
        camera = managerCamera
        // The result arrives asynchronously. Until onSuccess runs, updateDeviceName returns
        // without effect, and errors leave devAblity null.
        managerCamera?.getDevAbility(object : ISdkCallback<DevAbility?> {
            override fun onError(code: Int) {
            }

            override fun onSuccess(result: DevAbility?) {
                devAblity = result
                // The abilities are also cached under the uid plus the suffix "devAblity" so other
                // screens can read them.
                MyApplication.getInstance().putCache(camera!!.uid + "devAblity", devAblity)
            }

            override fun onLoginError(code: Int) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the screen always posts a refresh on the same channel key that is used after a
        // successful rename.
        LiveEventBus.get<Any>("设备数量刷新").post(DeviceRefreshMessage(112, "刷新"))
    }

    private fun stringToUnicode(str: String): String? {
        val sb = StringBuilder(str.length)
        val f = Formatter(sb)
        for (c in str.toCharArray()) {
            if (c.code < 128) {
                sb.append(c)
            } else {
                f.format("\\u%04x", c.code)
            }
        }

        var retStr = ""
        try {
            retStr = URLEncoder.encode(sb.toString(), "UTF-8")
        } catch (e: Exception) {
            showMsg("小语种cmd编码失败")
        }
        return retStr
    }

    /**
     * 设备名称修改完成 更新线上信息
     */
    private fun updateOnlie() {
        val params = HashMap<String, String>()
        params["clientId"] = "oemkey"
        params["openId"] = Constant.OPENID
        params["accessToken"] = Constant.ACCESSTOKEN
        params["macAddr"] = device.mac
        params["deviceName"] = device_name_et.text.toString()
        params["username"] = device.userName
        params["password"] = SignUtils.base64En(camera!!.password)
        // These values are only reached from updateDeviceName's success path, which has already
        // checked that devAblity is non-null. Push support is sent as 2 or 0, while storage and
        // rich media are sent as 1 or 0.
        val hasusertag = if (devAblity!!.enableFoscamPush) 2 else 0
        val supportStore = if (devAblity!!.enable24HStorage) 1 else 0
        val richMedia = if (devAblity!!.enableFoscamRichPush) 1 else 0
        params["hasusertag"] = hasusertag.toString()
        params["supportStore"] = supportStore.toString()

        params["supportRichMedia"] = richMedia.toString()

        // The loading indicator appears when the request is subscribed. The error path hides it
        // after CloudObserver's own handling, and a response hides it and returns to the main
        // screen.
        CloudRepository.getIns().updateOemDevice(params)
            .subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoading("UpdateDeviceNameActivity")
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                }

                override fun onNext(t: BaseEntity<Any>) {
                    hideLoading()
                    startActivity(Intent(mContext, MainActivity::class.java))
                }
            })
    }

    /*
       * 引导用户设置摄像机的用户名和密码
       * */
    private fun showPasswordDialog() {
        val tDialog = TipsDialog(mContext)
        tDialog.setContent("为确保信息安全，请为摄像机\n设置用户名和密码")
        tDialog.setConfirmContent("确定")
        tDialog.setDialogClick(object : TipsDialog.DialogClick {
            override fun confirmClick() {
                AppManager.jump(NvrSettingActivity::class.java)
            }

            override fun cancleClick() {
                startActivity(Intent(mContext, MainActivity::class.java))
            }
        })
        tDialog.show()
        tDialog.showTitle(true)

    }

    /**
     * The guard keeps the !! reads in updateOnlie from failing. The order matters: the camera is
     * renamed first, and the cloud record is updated only after the camera accepts the name.
     */
    private fun updateDeviceName() {
        if (devAblity == null) {
            return
        }

        showLoading("UpdateDeviceNameActivity")
        camera?.updateDeviceName(
            device_name_et.text.toString(),
            object : ISdkCallback<Any> {
                override fun onSuccess(result: Any?) {
                    hideLoading()
                    // The refresh is posted as soon as the camera confirms, before the cloud
                    // update finishes, so lists can show the new name even if that request fails.
                    LiveEventBus.get<Any>("设备数量刷新").post(DeviceRefreshMessage(112, "刷新"))
                    updateOnlie()
                }

                // Both failure callbacks hide the loading indicator and stay on the screen with
                // the text intact, so the user can retry.
                override fun onError(code: Int) {
                    hideLoading()

                    showMsg("修改名称失败请重试")
                }

                override fun onLoginError(code: Int) {
                    hideLoading()
                    showMsg("修改名称失败请重试")
                }
            })
    }

    override fun getlayoutId(): Int = R.layout.activity_update_device_name
    private val reg_need_modify_device_name = "[ 0-9a-zA-Z_\\-\\s]{1,20}"

    override fun beforeInitView() {
        super.beforeInitView()
        // The status bar is set to white before initView runs.
        StatusBarUtil.setColor(this, Color.WHITE, 0);
    }
}
