/*
 * Lets the user pick one of five motion-detection trigger intervals (5, 10, 15, 30 or 60) for a
 * camera and shows a check image next to the current one. A sticky bus event supplies the camera
 * from the application cache. Each delivery of that event then fetches the motion-detect config,
 * stores it in devMotionDetect and draws it with setView. Row clicks write a new interval into
 * that same object and send it with setRank. On success the returned config replaces it and the
 * view is redrawn. Clicks before the first fetch succeeds do nothing, because devMotionDetect is
 * still null.
 */
package com.melrarel.cloudhome.activity.sense

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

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

class MoveIntervalSettingActivity : BaseActivity() {

    /**
     * Set only from the first event whose req is 128 and never replaced after that; while it is
     * null, getMotionDetectConfig returns without fetching.
     */
    var camera: IvyCamera? = null
    /**
     * Shared by fetch, click and save: the last config the device returned, with any interval the
     * user picked since written into it.
     */
    var devMotionDetect: DevMotionDetect? = null
    private var isSuccess = false

    override fun initView(savedInstanceState: Bundle?) {
        initCamera()
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, -1, 0)
    }

    private fun initCamera() {
        val titleTv = findViewById<TextView>(R.id.title_tv)
        titleTv.text = "触发间隔"
        // observeSticky delivers an event posted before this screen subscribed. initData runs on
        // every delivery, including after camera is already set, so each later event fetches the
        // config again.
        LiveEventBus.get("camera", CameraLoginSuccessMsg::class.java).observeSticky(this, Observer {
            if (null == camera) {
                if (it.req == 128) {
                    isSuccess = true
                    camera =
                        MyApplication.getInstance().getCache(it.msg) as IvyCamera
                }
            }
            initData()
        })

        initClick()
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }

        // Each row writes the interval it stands for and saves it: five_rl 5, ten_rl 10,
        // fifteen_rl 15, thirteen_rl 30, min_rl 60.
        findViewById<RelativeLayout>(R.id.five_rl).setOnClickListener {
            if (devMotionDetect == null) {
                return@setOnClickListener
            }
            devMotionDetect!!.triggerInterval = 5
            setRank()
        }

        findViewById<RelativeLayout>(R.id.ten_rl).setOnClickListener {
            if (devMotionDetect == null) {
                return@setOnClickListener
            }
            devMotionDetect!!.triggerInterval = 10
            setRank()
        }

        findViewById<RelativeLayout>(R.id.fifteen_rl).setOnClickListener {
            if (devMotionDetect == null) {
                return@setOnClickListener
            }
            devMotionDetect!!.triggerInterval = 15
            setRank()
        }

        findViewById<RelativeLayout>(R.id.thirteen_rl).setOnClickListener {
            if (devMotionDetect == null) {
                return@setOnClickListener
            }
            devMotionDetect!!.triggerInterval = 30
            setRank()
        }

        findViewById<RelativeLayout>(R.id.min_rl).setOnClickListener {
            if (devMotionDetect == null) {
                return@setOnClickListener
            }
            devMotionDetect!!.triggerInterval = 60
            setRank()
        }
    }

    private fun setRank() {

        if (devMotionDetect == null) {
            return
        }

        showLoading("MoveIntervalSettingActivity")
        // The whole DevMotionDetect object from the last fetch is passed, so its other fields go
        // along with the new interval.
        camera?.setMotionDetectConfig(devMotionDetect,object : ISdkCallback<DevMotionDetect>{
            override fun onSuccess(obj: DevMotionDetect?) {
                // What the device returns, not the local edit, becomes the stored state, so the
                // check mark follows the device's answer.
                devMotionDetect = obj
                setView()
                hideLoading()
            }

            override fun onError(error: Int) {
                hideLoading()
                showMsg("设置失败")
            }

            override fun onLoginError(error: Int) {
                hideLoading()
                showMsg("设置失败")
            }

        })

    }

    private fun initData() {
        getMotionDetectConfig()
    }


    private fun getMotionDetectConfig() {
        if (camera == null) {
            return
        }
        showLoading("MoveIntervalSettingActivity")
        camera?.getMotionDetectConfig(object : ISdkCallback<DevMotionDetect>{
            override fun onSuccess(obj: DevMotionDetect?) {
                hideLoading()
                devMotionDetect = obj
                setView()
            }

            override fun onError(error: Int) {
                hideLoading()
            }

            override fun onLoginError(error: Int) {
                hideLoading()
            }
        })

    }

    private fun setView() {
        if (devMotionDetect == null){
            return
        }
        // Clears every mark first so at most one stays visible. A value outside the five cases,
        // such as 20, leaves all of them hidden.
        allGone()
        when(devMotionDetect!!.triggerInterval){
            5-> findViewById<ImageView>(R.id.five_img).visibility = View.VISIBLE
            10-> findViewById<ImageView>(R.id.ten_img).visibility = View.VISIBLE
            15-> findViewById<ImageView>(R.id.fifteen_img).visibility = View.VISIBLE
            30-> findViewById<ImageView>(R.id.thirteen_img).visibility = View.VISIBLE
            60-> findViewById<ImageView>(R.id.min_img).visibility = View.VISIBLE
        }
    }

    private fun allGone() {
        findViewById<ImageView>(R.id.five_img).visibility = View.GONE
        findViewById<ImageView>(R.id.ten_img).visibility = View.GONE
        findViewById<ImageView>(R.id.fifteen_img).visibility = View.GONE
        findViewById<ImageView>(R.id.thirteen_img).visibility = View.GONE
        findViewById<ImageView>(R.id.min_img).visibility = View.GONE
    }

    /**
     * The layout must contain every view id that this class looks up with findViewById.
     */
    override fun getlayoutId(): Int {
        return R.layout.activity_move_interval_setting
    }
}
