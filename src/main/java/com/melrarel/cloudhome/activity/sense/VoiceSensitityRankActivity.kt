/*
 * Lets the user pick one of five sound-detection sensitivity codes for a camera and applies the
 * choice at once. Like the status screen, it takes the camera from the sticky login message,
 * fetches the config into devAudioDetect and marks the matching row with setView. Each row click
 * writes its code into that object, and setRank sends the whole object. Success replaces the local
 * copy with the device's reply. Failure shows a message and fetches again, so the marks go back to
 * what the device holds.
 */
package com.melrarel.cloudhome.activity.sense

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.dordato.ipclibrary.model.DevAudioDetect
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import kotlinx.android.synthetic.main.activity_voice_sensitity_rank.*

class VoiceSensitityRankActivity : BaseActivity(){
    override fun getlayoutId(): Int{
        return R.layout.activity_voice_sensitity_rank
    }
    // Set from the first login message whose req is 128; while it is null, fetching and sending do
    // nothing.
    var camera: IvyCamera? = null
    // Shared by the row clicks, setRank and setView; null until the first fetch succeeds.
    var devAudioDetect: DevAudioDetect? = null
    override fun initView(savedInstanceState: Bundle?) {
        initCamera()
    }
    private var isSuccess = false
    private fun initCamera(){
        title_tv.setText("灵敏度")
        LiveEventBus.get("camera", CameraLoginSuccessMsg::class.java)
                .observeSticky(this, object : Observer<CameraLoginSuccessMsg> {
                    override fun onChanged(msg: CameraLoginSuccessMsg?) {
                        // Later messages keep the first camera but each one still triggers a
                        // fetch.
                        if(camera == null){
                            if (msg!!.req == 128) {
                                isSuccess = true
                                camera = MyApplication.getInstance().getCache(msg.msg) as IvyCamera
                            }
                        }
                        // Runs on every message, even when no camera was set, in which case the
                        // fetch is a no-op.
                        initData()
                    }
                })
        // Handlers are attached right away, but each one ignores taps until a config has loaded.
        initClick()
    }

    private fun initClick(){
        back_img.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }

        })
        // Rows map to codes as lowest 4, lower 3, low 0, normal 1, high 2, so the codes do not
        // follow strength order; setView and the status screen's labels use the same mapping.
        lowest_rl.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if(devAudioDetect == null)
                    return
                // The local copy changes before sending, but the check mark moves only after the
                // device replies, through setView.
                devAudioDetect!!.sensitivity = 4
                setRank()
            }

        })
        lower_rl.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if(devAudioDetect == null)
                    return
                devAudioDetect!!.sensitivity = 3
                setRank()
            }

        })
        low_rl.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if(devAudioDetect == null)
                    return
                devAudioDetect!!.sensitivity = 0
                setRank()
            }
        })
        normal_rl.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if(devAudioDetect == null)
                    return
                devAudioDetect!!.sensitivity = 1
                setRank()
            }
        })
        high_rl.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if(devAudioDetect == null)
                    return
                devAudioDetect!!.sensitivity = 2
                setRank()
            }
        })
    }

    private fun setRank(){
        val devAudioDetect = this.devAudioDetect ?: return
        // The full config object is sent, so any other field changed locally goes out with it.
        camera?.setAudioDetectConfig(devAudioDetect, object :ISdkCallback<DevAudioDetect>{
                override fun onSuccess(data: DevAudioDetect?) {
                    this@VoiceSensitityRankActivity.devAudioDetect = data
                    setView()
                }

                override fun onError(code: Int) {
                    showMsg("设置失败")
                    // Fetching again replaces the locally changed sensitivity with the device's
                    // value and resets the mark.
                    getDevAudioDetectConfig()
                }

                override fun onLoginError(code: Int) {
                    showMsg("设置失败")
                    getDevAudioDetectConfig()
                }

            })
    }

    private fun initData(){
        getDevAudioDetectConfig()
    }

    private fun getDevAudioDetectConfig(){
        // On failure the previous copy and marks stay as they were, with no message shown.
        camera?.getAudioDetectConfig(object :ISdkCallback<DevAudioDetect>{
                override fun onSuccess(data: DevAudioDetect?) {
                    this@VoiceSensitityRankActivity.devAudioDetect = data
                    setView()
                }

                override fun onError(code: Int) {
                }

                override fun onLoginError(code: Int) {
                }

            })
    }

    private fun setView(){
        val devAudioDetect = this.devAudioDetect ?: return
        // Clearing every mark first leaves exactly one mark for a code in 0..4 and none for any
        // other value.
        allGone()
        when(devAudioDetect.sensitivity){
            0 -> low_img.visibility = View.VISIBLE
            1 -> normal_img.visibility = View.VISIBLE
            2 -> high_img.visibility = View.VISIBLE
            3 -> lower_img.visibility = View.VISIBLE
            4 -> lowest_img.visibility = View.VISIBLE
        }
    }

    private fun allGone(){
        lowest_img.visibility = View.GONE
        lower_img.visibility = View.GONE
        low_img.visibility = View.GONE
        normal_img.visibility = View.GONE
        high_img.visibility = View.GONE
    }

}
