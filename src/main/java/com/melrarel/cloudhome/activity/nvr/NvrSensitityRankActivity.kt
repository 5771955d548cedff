/*
 * Shows and changes the motion-detection sensitivity for one channel of an NVR device. initView
 * reads the device and channel from the intent and looks up the NVR object cached under the device
 * uid. It then fetches that channel's motion config asynchronously, and setViewByMotion marks the
 * matching row with its image. Tapping a row writes a new code into the fetched config object and
 * sends it through setRank, which closes the screen with RESULT_OK on success. Rows ignore taps
 * until the fetch has filled currentNvrMotionDetect.
 */
package com.melrarel.cloudhome.activity.nvr

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.model.NVRMotionDetect
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.utils.StatusBarUtil

class NvrSensitityRankActivity : BaseActivity() {
    /**
     * Stays null until getMotionDetectConfig succeeds, which is why every click handler and
     * setRank check it first.
     */
    var currentNvrMotionDetect: NVRMotionDetect? =null
    /**
     * Remains null when the application cache has no entry for the device uid; setRank's safe call
     * then sends nothing.
     */
    public var ivyNVR: IvyNVR? = null
    var currentChannel: Int =0
    lateinit var dev: DeviceEntity
    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, -1, 0)
    }

    override fun getlayoutId(): Int = R.layout.activity_nvr_sensitity_rank

    override fun initView(savedInstanceState: Bundle?) {
        // The non-null cast throws if the caller did not put a DeviceEntity under this key.
        dev = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        // Falls back to channel 0 when the caller passes no channel.
        currentChannel = intent.getIntExtra("currentChannel", 0)
        val titleTv = findViewById<TextView>(R.id.title_tv)
        titleTv.setText("灵敏度")
        // With no cached NVR, no fetch runs, so no row is marked and every tap is ignored.
        if (MyApplication.getInstance().getCache(dev.getUid()) != null) {
            ivyNVR = MyApplication
                .getInstance()
                .getCache(dev.getUid()) as IvyNVR
            showLoading("NvrSensitityRankActivity")

            // Each callback branch hides the loading view opened just above, so it never stays on
            // screen after a reply.
            ivyNVR!!.getMotionDetectConfig(currentChannel, object : ISdkCallback<NVRMotionDetect> {
                override fun onSuccess(nvrMotionDetect: NVRMotionDetect) {
                    hideLoading()
                    currentNvrMotionDetect = nvrMotionDetect
                    setViewByMotion()
                }

                override fun onError(error_code: Int) {
                    hideLoading()
                    showMsg("获取侦测失败")
                }

                override fun onLoginError(error_code: Int) {
                    hideLoading()
                    showMsg("获取侦测失败")
                }
            })
        }
        initClick()
    }


    private fun setViewByMotion() {
        if (null == currentNvrMotionDetect) return
        allGone()
        // Codes do not follow row order: 0 is low, 1 normal, 2 high, 3 lower and 4 lowest. For
        // example, a value of 3 shows lower_img. Any other value leaves all five images hidden
        // after allGone.
        when (currentNvrMotionDetect!!.sensitivity) {
            0 -> {
                val lowImg = findViewById<ImageView>(R.id.low_img)
                lowImg.visibility = View.VISIBLE
            }

            1 -> {
                val lowImg = findViewById<ImageView>(R.id.normal_img)
                lowImg.visibility = View.VISIBLE
            }

            2 -> {
                val lowImg = findViewById<ImageView>(R.id.high_img)
                lowImg.visibility = View.VISIBLE
            }

            3 -> {
                val lowImg = findViewById<ImageView>(R.id.lower_img)
                lowImg.visibility = View.VISIBLE
            }

            4 -> {
                val lowImg = findViewById<ImageView>(R.id.lowest_img)
                lowImg.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Hides all five marks first, so exactly one at most is visible after setViewByMotion.
     */
    private fun allGone() {
        val lowestImg = findViewById<ImageView>(R.id.lowest_img)
        lowestImg.visibility = View.GONE
        val lowerImg = findViewById<ImageView>(R.id.lower_img)
        lowerImg.visibility = View.GONE
        val lowImg = findViewById<ImageView>(R.id.low_img)
        lowImg.visibility = View.GONE
        val normalImg = findViewById<ImageView>(R.id.normal_img)
        normalImg.visibility = View.GONE
        val highImg = findViewById<ImageView>(R.id.high_img)
        highImg.visibility = View.GONE
    }

    private fun initClick() {
        val backImg = findViewById<ImageView>(R.id.back_img)
        backImg.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })


        // Each row writes the same code that setViewByMotion maps back to that row, so the two
        // mappings must change together.
        findViewById<RelativeLayout>(R.id.lowest_rl).setOnClickListener {
            if (null == currentNvrMotionDetect) return@setOnClickListener
            // The code is written into the fetched object before the request. After a failed send
            // the object holds the new code while the screen still marks the old row.
            currentNvrMotionDetect!!.sensitivity = 4
            setRank()
        }
        findViewById<RelativeLayout>(R.id.lower_rl).setOnClickListener {
            if (null == currentNvrMotionDetect) return@setOnClickListener
            currentNvrMotionDetect!!.sensitivity = 3
            setRank()
        }
        findViewById<RelativeLayout>(R.id.low_rl).setOnClickListener {
            if (null == currentNvrMotionDetect) return@setOnClickListener
            currentNvrMotionDetect!!.sensitivity = 0
            setRank()
        }
        findViewById<RelativeLayout>(R.id.normal_rl).setOnClickListener {
            if (null == currentNvrMotionDetect) return@setOnClickListener
            currentNvrMotionDetect!!.sensitivity = 1
            setRank()
        }
        findViewById<RelativeLayout>(R.id.high_rl).setOnClickListener {
            if (null == currentNvrMotionDetect) return@setOnClickListener
            currentNvrMotionDetect!!.sensitivity = 2
            setRank()
        }



    }
    /**
     * Sends the whole fetched config object, with only its sensitivity changed, for the current
     * channel.
     */
    private fun setRank(){
        if (null == currentNvrMotionDetect) return
        showLoading("NvrSensitityRankActivity")
        ivyNVR?.setMotionDetectConfig(currentNvrMotionDetect,currentChannel,object :ISdkCallback<NVRMotionDetect?>{
            override fun onSuccess(motionDetect: NVRMotionDetect?) {
                hideLoading()
                // The screen closes without redrawing, and the caller learns through the result
                // that the change was saved. On errors the screen stays open so the user can tap
                // again.
                setResult(RESULT_OK)
                finish()
            }

            override fun onError(error_code: Int) {
                hideLoading()
                showMsg("设置失败，请重试")
            }

            override fun onLoginError(error_code: Int) {
                hideLoading()
                showMsg("设置失败，请重试")
            }

        })
    }


}
