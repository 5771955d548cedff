/*
 * Builds the SD card settings screen for one camera device. initView reads the device from the
 * intent, looks up its cached camera, and wires the detail, recording-plan and format rows. It
 * then queries the card status, which can prompt the user to format. The camera field is set
 * before either the status query or the format action runs, and both check it for null first.
 */
package com.melrarel.cloudhome.activity.backplay

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dordato.ipclibrary.model.DevSDInfo
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.customs.LinearArrowView
import com.melrarel.cloudhome.dialog.FormatDialog
import com.melrarel.cloudhome.dialog.FormatOverDialog
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.message.DeviceRefreshMessage
import com.melrarel.cloudhome.utils.AppManager

/**
 * @package: com.melrarel.cloudhome.activity.backplay
 * @description: sd卡设置
 */
class SdCardSettingActivity: BaseActivity() {
    lateinit var dev: DeviceEntity
    /**
     * Stays null when the application cache has no entry for the device uid.
     */
    var camera: IvyCamera? = null//摄像头
    override fun getlayoutId(): Int {
        return R.layout.activity_sd_card_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Expects a DeviceEntity under the "ivyDevice" key, which is the same key used when
        // passing the device to the child screens.
        dev = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        findViewById<TextView>(R.id.title_tv).text = "SD卡设置"

        if (dev != null) {
            // The camera comes from the application-wide cache keyed by uid. When it is found, a
            // CameraLoginSuccessMsg with code 128 is posted on the "camera" channel.
            if (MyApplication.getInstance().getCache(dev.uid) != null) {
                this.camera =
                    MyApplication.getInstance().getCache(dev.uid) as IvyCamera
                LiveEventBus.get<Any>("camera")
                    .post(CameraLoginSuccessMsg(128, dev.uid))
            } else {
                showMsg("camera不存在")
            }
        }

        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        //SD卡详情
        findViewById<LinearArrowView>(R.id.card_lv).setOnClickListener {

            // Passes the same device object on under the same key.
            AppManager.jump(SdCardMessageActivity::class.java, "ivyDevice", dev)
        }
        //SD卡定时录像计划
        findViewById<LinearArrowView>(R.id.plan_lv).setOnClickListener {

            AppManager.jump(SdCardPlanRecordActivity::class.java, "ivyDevice", dev)
        }
        //格式化
        findViewById<LinearArrowView>(R.id.formatSD_lv).setOnClickListener {
            // The confirm button starts formatting and the cancel handler is empty.
            with(FormatDialog(mContext)) {
                setContent("格式化将删除SD卡上所有数据\n确认是否删除?")
                setDialogClick(object : FormatDialog.DialogClick {
                    override fun confirmClick() {
                        // With no camera, only a message is shown and no loading indicator is
                        // started.
                        if (camera == null) {
                            showMsg("camera不存在")
                            return
                        }
                        // The loading indicator starts before the asynchronous call, and each of
                        // the three callbacks hides it.
                        showLoading("SdCardSettingActivity")
                        camera?.formatSD(object : ISdkCallback<Any> {
                            override fun onLoginError(p0: Int) {
                                showMsg("格式化失败，请重试")
                                logUtils("格式化----", "失败${p0}")
                                hideLoading()

                            }

                            // On success the loading indicator is hidden, a DeviceRefreshMessage
                            // with code 114 is posted on the "格式化" channel, and a completion
                            // dialog is shown.
                            override fun onSuccess(data: Any?) {
                                hideLoading()
                                LiveEventBus.get<Any>("格式化")
                                    .post(
                                        DeviceRefreshMessage(
                                            114,
                                            "刷新"
                                        )
                                    )

                                logUtils("格式化----", "成功")

                                // Both button handlers of the completion dialog are empty.
                                with(FormatOverDialog(mContext)) {
                                    setContent("格式化成功")
                                    setDialogClick(object : FormatOverDialog.DialogClick {
                                        override fun confirmClick() {

                                        }

                                        override fun cancleClick() {

                                        }
                                    })
                                    show()
                                    showTitle(true)
                                }
                            }

                            // This handler and onLoginError both show the same retry message and
                            // log the error code.
                            override fun onError(p0: Int) {
                                hideLoading()
                                showMsg("格式化失败，请重试")
                                logUtils("格式化----", "失败${p0}")

                            }
                        })

                    }

                    override fun cancleClick() {

                    }
                })
                show()
                showTitle(true)
            }
        }

        // Runs last in initView, after camera has been resolved, so its null guard reflects the
        // cache lookup.
        querySDCardStatus()
    }

    /**
     * Asks the camera for SD information and prompts for formatting when the card reports as
     * unformatted.
     */
    private fun querySDCardStatus() {
        if (camera == null) return
        showLoading("SdCardSettingActivity")
        camera?.getSDInfo(object : ISdkCallback<DevSDInfo> {
            override fun onSuccess(data: DevSDInfo?) {
                hideLoading()
                // The prompt needs all three conditions. For example, sdFormatError true with
                // freeSpace 0 and totalSpace 0 shows it, but a nonzero totalSpace suppresses it.
                if (data!!.sdFormatError && data.freeSpace == 0L && data.totalSpace == 0L) {
                    with(TipsDialog(mContext)) {
                        setContent("请格式化内存卡")
                        setDialogClick(object : TipsDialog.DialogClick{
                            override fun confirmClick() {
                                // Confirming triggers the format row's own listener, so the same
                                // confirm dialog and camera check apply.
                                this@SdCardSettingActivity.findViewById<LinearArrowView>(R.id.formatSD_lv).callOnClick()
                            }

                            override fun cancleClick() {

                            }
                        })
                        show()
                        showTitle(true)
                    }
                }
            }

            // Errors here only hide the loading indicator and show no message.
            override fun onError(p0: Int) {
                hideLoading()
            }

            override fun onLoginError(p0: Int) {
                hideLoading()
            }
        })
    }
}
