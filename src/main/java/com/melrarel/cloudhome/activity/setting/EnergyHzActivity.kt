/*
 * Lets the user view and change a camera's power-frequency mode. The camera is taken from the
 * application cache using the uid in the sticky "camera" LiveEventBus message with code 128. Each
 * delivered message triggers a read of the current mode, which setView shows by making one of
 * three check images visible. Tapping one of three rows sets powerMode and writes it to the
 * camera, and the screen closes on success. SDK errors are ignored, and nothing is read or written
 * while camera is null.
 */
package com.melrarel.cloudhome.activity.setting

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_energy_hz.*

//电源频率
class EnergyHzActivity : BaseActivity() {
    // Null until a qualifying camera message arrives; getPowerFrequency and setPowerFrequency do
    // nothing while it is null.
    var camera: IvyCamera? = null
    private var isSuccess = false
    // Mode code 0 is 50 Hz, 1 is 60 Hz and 2 is outdoor mode; it stays null until it is read from
    // the camera or chosen by a tap.
    var powerMode: Int? = null

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_energy_hz
    }

    override fun initView(savedInstanceState: Bundle?) {
        title_tv.setText("电源频率")
        initCamera()
    }

    private fun initCamera() {
        LiveEventBus.get("camera", CameraLoginSuccessMsg::class.java)
            .observeSticky(this, object : Observer<CameraLoginSuccessMsg> {
                override fun onChanged(cameraLoginSuccessMsg: CameraLoginSuccessMsg?) {
                    // The camera is set only once; later messages read the frequency again but
                    // keep the first camera.
                    if (camera == null) {
                        // A null message throws on the !!. msg is used as the cache key, and the
                        // cast throws if that entry is missing or is not an IvyCamera.
                        if (cameraLoginSuccessMsg!!.req == 128) {
                            isSuccess = true
                            camera = MyApplication.getInstance()
                                .getCache(cameraLoginSuccessMsg.msg) as IvyCamera
                        }
                    }
                    getPowerFrequency()
                }
            })
        initClick()
    }

    /**
     * 获取电源频率
     */
    private fun getPowerFrequency() {
        camera?.let {
            it.getPowerFrequency(object : ISdkCallback<Int> {
                override fun onSuccess(mode: Int?) {
                    powerMode = mode
                    setView()
                }

                override fun onError(errorCode: Int) {

                }

                override fun onLoginError(errorCode: Int) {

                }
            })
        }
    }

    // All three images are hidden first so that at most one shows after a read; a null or unknown
    // mode leaves all of them hidden.
    private fun setView() {
        out_img.setVisibility(View.GONE);
        fifty_img.setVisibility(View.GONE);
        sixty_img.setVisibility(View.GONE);

        if (powerMode != null) {
            when (powerMode!!.toInt()) {
                0 -> fifty_img.setVisibility(View.VISIBLE);//50hz
                1 -> sixty_img.setVisibility(View.VISIBLE);//60hz
                2 -> out_img.setVisibility(View.VISIBLE);//户外
            }
        }

//        传入 0 --50HZ电源频率，1 -- 60HZ电源频率，2 -- 户外模式
    }

    private fun initClick() {
        //返回按钮
        back_img.setOnClickListener {
            onBackPressed()
        }
        //户外模式
        out_rl.setOnClickListener {
            powerMode = 2
            setPowerFrequency()
        }
        //50hz
        fifty_rl.setOnClickListener {
            powerMode = 0
            setPowerFrequency()
        }
        //60hz
        sixty_rl.setOnClickListener {
            powerMode = 1
            setPowerFrequency()
        }
    }

    private fun setPowerFrequency() {
        camera?.let {
            // Each click handler sets powerMode just before calling this method, so the !! holds
            // on those paths.
            it.setPowerFrequency(powerMode!!, object : ISdkCallback<Any?> {
                override fun onSuccess(result: Any?) {
                    // The screen closes only when the camera accepts the change; on error it stays
                    // open with no message.
                    finish();
                }

                override fun onError(errorCode: Int) {

                }

                override fun onLoginError(errorCode: Int) {

                }
            })
        }
    }

}
