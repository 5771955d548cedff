/*
 * Lets the user pick one of five motion-detection sensitivity levels for a camera and shows which
 * level is set. The camera comes from a sticky "camera" bus message with req 128, looked up in the
 * application cache. Each message then triggers a fetch of the current DevMotionDetect config, and
 * the matching row's image is shown. Tapping a row writes a sensitivity code into that shared
 * config and sends it to the camera. On success the screen closes; on failure a message is shown.
 * Rows do nothing until a config has loaded.
 */
package com.melrarel.cloudhome.activity.sense

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.dordato.ipclibrary.model.DevMotionDetect
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_move_sensitity_rank.*

class MoveSensitityRankActivity : BaseActivity() {

    // Config last read from or accepted by the camera. It stays null until a fetch succeeds, and
    // the row listeners change it in place before sending it.
    var devMotionDetect: DevMotionDetect? = null
    private var isSuccess: Boolean = false
    var camera: IvyCamera? = null

    override fun initView(savedInstanceState: Bundle?) {
        //初始化
        initCamera()
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_move_sensitity_rank
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, -1, 0)
    }

    /**
     * 初始化
     */
    private fun initCamera() {
        title_tv.text = "灵敏度"
        // A sticky observer also receives the last message posted before this screen opened, so
        // the camera can be resolved at start. The camera is assigned only once; later messages
        // only fetch the config again.
        LiveEventBus.get("camera", CameraLoginSuccessMsg::class.java).observeSticky(this, object : Observer<CameraLoginSuccessMsg> {
            override fun onChanged(t: CameraLoginSuccessMsg?) {
                if (camera == null) {
                    // Only a message with req 128 is used as a cache key. For any other message
                    // the camera stays null and initData returns without loading.
                    if (t!!.req == 128) {
                        isSuccess = true
                        camera = MyApplication.getInstance().getCache(t!!.msg) as IvyCamera
                    }
                }
                initData()
            }
        })
        initClick()
    }

    private fun initClick() {
        back_img.setOnClickListener {
            onBackPressed()
        }
        lowest_rl.setOnClickListener {
            if (devMotionDetect == null) {
                return@setOnClickListener
            }
            // The codes do not follow display order: lowest is 4, lower 3, low 0, normal 1, high
            // 2. setView uses the same mapping.
            devMotionDetect!!.sensitivity = 4
            setRank()
        }
        lower_rl.setOnClickListener {
            if (devMotionDetect == null) {
                return@setOnClickListener
            }
            devMotionDetect!!.sensitivity = 3
            setRank()
        }
        low_rl.setOnClickListener {
            if (devMotionDetect == null) {
                return@setOnClickListener
            }
            devMotionDetect!!.sensitivity = 0
            setRank()
        }
        normal_rl.setOnClickListener {
            if (devMotionDetect == null) {
                return@setOnClickListener
            }
            devMotionDetect!!.sensitivity = 1
            setRank()
        }
        high_rl.setOnClickListener {
            if (devMotionDetect == null) {
                return@setOnClickListener
            }
            devMotionDetect!!.sensitivity = 2
            setRank()
        }
    }

    //设置灵敏度
    private fun setRank() {
        if (devMotionDetect == null) {
            return
        }

        // If the camera is null, nothing is sent and no message is shown.
        camera?.setMotionDetectConfig(devMotionDetect!!, object : ISdkCallback<DevMotionDetect> {
            override fun onLoginError(p0: Int) {
                showMsg("设置失败$p0")
            }

            override fun onSuccess(p0: DevMotionDetect?) {
                // The config the camera returns replaces the local one before the screen closes.
                devMotionDetect = p0
                finish()
            }

            override fun onError(p0: Int) {
                showMsg("设置失败$p0")
            }

        })
    }

    private fun initData() {
        getMotionDetectConfig()
    }

    //获取灵敏度
    private fun getMotionDetectConfig() {
        if (camera == null) {
            return
        }
        // Every callback below calls hideLoading, so the indicator is cleared on success, error
        // and login error.
        showLoading("MoveSensitityRankActivity")
        camera?.getMotionDetectConfig(object : ISdkCallback<DevMotionDetect> {
            override fun onLoginError(p0: Int) {
                hideLoading()
            }

            override fun onSuccess(p0: DevMotionDetect?) {
                devMotionDetect = p0
                hideLoading()
                setView()
            }

            override fun onError(p0: Int) {
                hideLoading()
            }

        })
    }

    //界面赋值
    private fun setView() {
        if (devMotionDetect != null) {
            // All images are hidden first so at most one shows. A code outside 0 to 4 leaves all
            // of them hidden.
            allGone()
            when (devMotionDetect!!.sensitivity) {
                4 -> {
                    lowest_img.visibility = View.VISIBLE
                }
                3 -> {
                    lower_img.visibility = View.VISIBLE
                }

                0 -> {
                    low_img.visibility = View.VISIBLE
                }
                1 -> {
                    normal_img.visibility = View.VISIBLE
                }
                2 -> {
                    high_img.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun allGone() {
        lowest_img.visibility = View.GONE
        lower_img.visibility = View.GONE
        low_img.visibility = View.GONE
        normal_img.visibility = View.GONE
        high_img.visibility = View.GONE
    }
}
