/*
 * Shows a device's SD-card status. It reads the DeviceEntity from the "ivyDevice" extra, takes the
 * device's camera from the application cache by uid, and asks the camera for SD info. A loading
 * indicator covers the query and is hidden on success and on both error callbacks. If the card
 * exists, message_ll shows total and free capacity and a used-percentage bar; otherwise that
 * layout is hidden. When the camera is found, a CameraLoginSuccessMsg carrying 128 and the uid is
 * posted on the "camera" LiveEventBus channel.
 */
package com.melrarel.cloudhome.activity.backplay

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.dordato.ipclibrary.model.DevSDInfo
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.utils.StatusBarUtil

class SdCardMessageActivity : BaseActivity() {
    lateinit var dev: DeviceEntity
    var camera: IvyCamera? = null
    var isSuccess: Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        // The cast throws if the extra is missing or of another type, so dev is always set before
        // initCamera reads it.
        dev = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        val titleTv: TextView = findViewById(R.id.title_tv)
        titleTv.text = "SD卡信息"
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        initCamera()
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_sd_card_message
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    private fun initCamera() {
        if (dev != null) {
            // If the uid is not cached, camera stays null and getSDInfo returns before showing
            // the loading indicator.
            if (MyApplication.getInstance().getCache(dev.uid) != null) {
                // The cache is read a second time here and cast; any cached object that is not an
                // IvyCamera throws a ClassCastException.
                camera = MyApplication.getInstance().getCache(dev.uid) as IvyCamera
                LiveEventBus.get<Any?>("camera")
                    .post(CameraLoginSuccessMsg(128, dev.uid))
            } else {
                showMsg("camera不存在")
            }
            getSDInfo()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun getSDInfo() {
        if (camera == null) return
        showLoading("SdCardMessageActivity")
        camera?.getSDInfo(object : ISdkCallback<DevSDInfo?> {
            override fun onSuccess(p0: DevSDInfo?) {
                hideLoading()
                if (p0 != null) {
                    // A null result leaves the layout as it is, while a card that is reported
                    // absent hides it.
                    findViewById<LinearLayout>(R.id.message_ll).visibility = if (p0.isExist) View.VISIBLE else View.GONE
                    if (p0.isExist) {
                        findViewById<TextView>(R.id.total_tv).text =
                            "总容量:${getCapacity(p0.totalSpace)}"
                        findViewById<TextView>(R.id.remain_tv).text =
                            "可用容量:${getCapacity(p0.freeSpace)}"
                        // onePA is one percent of the total, truncated. For example, total
                        // 32,000,000,000 and free 8,000,000,000 give onePA 320,000,000 and
                        // progress (24,000,000,000 / 320,000,000) = 75.
                        val onePA = p0.totalSpace / 100
                        findViewById<ProgressBar>(R.id.progress_ll).max = 100
                        // Cards smaller than 100 bytes would divide by zero
                        if (onePA > 0) {
                            findViewById<ProgressBar>(R.id.progress_ll).progress =
                                ((p0.totalSpace - p0.freeSpace) / onePA).toInt()
                        }
                    }
                }
            }

            override fun onError(p0: Int) {
                hideLoading()
            }

            override fun onLoginError(p0: Int) {
                hideLoading()
            }
        })
    }

    /**
     * Uses the largest unit the value strictly exceeds and truncates the quotient. 3,221,225,472
     * gives "3G", and exactly 1,073,741,824 is not greater than the first bound, so it gives
     * "1024M". Any value of 1024 or less, including zero and negatives, gives "0kb".
     */
    private fun getCapacity(capacity: Long): String {
        if (capacity > (1024 * 1024 * 1024)) {
            return "${capacity / 1024 / 1024 / 1024}G"
        } else if (capacity > (1024 * 1024)) {
            return "${capacity / 1024 / 1024}M"
        } else if (capacity > 1024) {
            return "${capacity / 1024}kb"
        }
        return "0kb"
    }
}
