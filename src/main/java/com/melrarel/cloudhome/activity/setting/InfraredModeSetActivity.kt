/*
 * Lets the user choose the camera's infrared LED mode and marks the active one. The camera comes
 * from the application cache when a sticky camera-login message with req 128 arrives, and every
 * delivered message then queries the current LED state. Tapping a row sends a mode and on/off pair
 * to the camera. Both the query and the set callbacks store the returned array in infraredLedArray
 * and redraw the indicator images through setView. SDK errors are ignored, so the display keeps
 * its last state.
 */
package com.melrarel.cloudhome.activity.setting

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
import kotlinx.android.synthetic.main.activity_infrared_mode_set.*

/**
 *红外灯设置.
 */
class InfraredModeSetActivity : BaseActivity() {
    // Last LED state returned by the SDK: index 0 is the mode, and index 1 is the on/off flag that
    // setView reads when the mode is 1.
    private var infraredLedArray: Array<Int?>? = null
    var camera: IvyCamera? = null
    private var isSuccess:Boolean=false
    override fun getlayoutId(): Int {
        return R.layout.activity_infrared_mode_set
    }

    override fun initView(savedInstanceState: Bundle?) {
        title_tv.text="红外灯设置"
        initCamera()
    }

    private fun initCamera() {
        LiveEventBus.get("camera", CameraLoginSuccessMsg::class.java)
            .observeSticky(this, Observer {
                if (camera == null) {
                    if(it!!.req==128) {
                        isSuccess=true
                        camera = MyApplication.getInstance().getCache(it.msg) as IvyCamera
                    }
                }
                getInfraredLed()
            })
        initClick()
    }

    private fun initClick() {
        back_img.setOnClickListener { onBackPressed() }
        // These pairs match setView: auto is (0,1), open (1,1), close (1,0) and reserve (2,1). For
        // example, tapping close sends (1,0), and a reply of [1,0] shows close_img.
        auto_rl.setOnClickListener { setInfraredLed(0, 1) }
        open_rl.setOnClickListener { setInfraredLed(1, 1) }
        close_rl.setOnClickListener { setInfraredLed(1, 0) }
        reserve_rl.setOnClickListener { setInfraredLed(2, 1) }
    }

    private fun setInfraredLed(mode: Int, onOff: Int) {
        camera?.setInfraredLed(mode, onOff, object : ISdkCallback<Array<Int?>> {
            override fun onSuccess(data: Array<Int?>?) {
                this@InfraredModeSetActivity.infraredLedArray = data
                setView()
            }

            override fun onError(p0: Int) {
            }

            override fun onLoginError(p0: Int) {
            }
        })
    }

    private fun getInfraredLed() {
        camera?.apply {
            getInfraredLed(object :ISdkCallback<Array<Int?>>{
                override fun onSuccess(data: Array<Int?>?) {
                    this@InfraredModeSetActivity.infraredLedArray = data
                    setView()
                }

                override fun onError(p0: Int) {

                }

                override fun onLoginError(p0: Int) {
                }

            })
        }
    }

    // All four images are hidden first, so at most one is visible. A null array or an unrecognized
    // mode leaves none shown.
    private fun setView(){
        auto_img.visibility = View.GONE
        open_img.visibility = View.GONE
        close_img.visibility = View.GONE
        reserve_img.visibility = View.GONE
        infraredLedArray?.apply {
            if (this@apply!![0] == 0) {
                auto_img.visibility = View.VISIBLE
            }
            //开启模式查询
            else if (this@apply[0] == 1) {
                if (this@apply[1] == 1) {
                    open_img.visibility = View.VISIBLE
                } else if (this@apply[1] == 0) {
                    close_img.visibility = View.VISIBLE
                }
            }
            //预留模式查询
            else if (this@apply[0] == 2) {
                reserve_img.visibility = View.VISIBLE
            }
        }
    }
}
