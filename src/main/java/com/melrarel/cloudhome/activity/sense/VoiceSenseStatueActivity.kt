/*
 * Shows and edits a camera's sound-detection settings: an on/off switch, a sensitivity label and a
 * schedule label. It gets the camera from the application cache once a sticky login message
 * arrives on the bus, then fetches the detection config into devAudioDetect. setView and the
 * switch handler both work from that object. The sensitivity and schedule rows open other screens
 * for a result, and on return the config is fetched again.
 */
package com.melrarel.cloudhome.activity.sense

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.dordato.ipclibrary.model.DevAudioDetect
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.suke.widget.SwitchButton
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.utils.AntiShake
import kotlinx.android.synthetic.main.activity_voice_sense_statue.*

class VoiceSenseStatueActivity : BaseActivity() {
    lateinit var dev: DeviceEntity
    // Set from the first login message whose req is 128 and null until then; every camera call is
    // skipped while it is null.
    var camera: IvyCamera? = null
    // The last config read from or accepted by the device; null until the first successful fetch,
    // and setView and the switch do nothing while it is null.
    var devAudioDetect: DevAudioDetect? = null
    override fun getlayoutId(): Int{
        return R.layout.activity_voice_sense_statue
    }
    override fun initView(savedInstanceState: Bundle?) {
        // Precondition: the starting Intent must carry a DeviceEntity under "ivyDevice", or this
        // cast throws.
        dev = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        initCamera()
        initClick()
    }

    private var isSuccess = false
    private fun initCamera(){
        // The loading indicator stays up until the observer below or the config callbacks hide it.
        showLoading("VoiceSenseStatueActivity")
        // observeSticky also delivers the last message posted before this screen subscribed, so a
        // camera that logged in earlier still reaches this screen.
        LiveEventBus.get("camera", CameraLoginSuccessMsg::class.java)
                .observeSticky(this, object : Observer<CameraLoginSuccessMsg> {
                    override fun onChanged(msg: CameraLoginSuccessMsg?) {
                        // Once a camera is set, later messages do not replace it, but each one
                        // still reloads the config through initData below.
                        if(camera == null){
                            // Only a message whose req is 128 supplies the cache key for the
                            // camera; any other value leaves camera null.
                            if (msg!!.req == 128) {
                                isSuccess = true
                                camera = MyApplication.getInstance().getCache(msg.msg) as IvyCamera
                            }
                        }
                        // The loading indicator is hidden by getAudioDetectConfig's callbacks, or
                        // here when no camera is set.
                        if (camera != null) initData() else hideLoading()
                    }
                })
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initData(){
        getAudioDetectConfig()
    }

    private fun getAudioDetectConfig(){
        camera?.getAudioDetectConfig(object :ISdkCallback<DevAudioDetect>{
                override fun onSuccess(data: DevAudioDetect?) {
                    hideLoading()
                    devAudioDetect = data
                    setView()
                }

                override fun onError(code: Int) {
                    hideLoading()
                }

                override fun onLoginError(code: Int) {
                    hideLoading()
                }

            })
    }

    fun setView(){
        // A local copy of the field lets the code below use the config without null checks, and
        // returns early when nothing has loaded.
        val devAudioDetect = this.devAudioDetect ?: return
        switch_button.setChecked(devAudioDetect.enable == 1)
        toggle_ll.visibility = if(devAudioDetect.enable == 1) View.VISIBLE else View.GONE
        // A code outside 0..4 leaves the label showing its previous text.
        when(devAudioDetect.sensitivity){
            0 -> sensitivity_arrow.setRightContent("低")
            1 -> sensitivity_arrow.setRightContent("中")
            2 -> sensitivity_arrow.setRightContent("高")
            3 -> sensitivity_arrow.setRightContent("较低")
            4 -> sensitivity_arrow.setRightContent("很低")
        }
        // 0xFFFFFFFFFFFF marks a slot that is armed for the whole day
        var isHasInput = false
        // Example: for slots [0xFFFFFFFFFFFF, 0] the loop stops at the second slot and the label
        // shows the plan text; if every slot holds the marker, it shows the whole-day text.
        for (schedule in devAudioDetect.schedule) {
            if (schedule != 0xFFFFFFFFFFFFL) {
                isHasInput = true
                break
            }
        }
        sense_plan_arrow.setRightContent(if(isHasInput) "计划" else "全天")
    }

    private fun initClick(){
        sensitivity_arrow.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if(AntiShake.check(sensitivity_arrow.id)){
                    return
                }
                // No extras are passed; the sensitivity screen finds the camera from the same
                // sticky bus message.
                startActivityForResult(Intent(mContext, VoiceSensitityRankActivity::class.java), Constant.VOICE_SENSE_REQUEST)
            }

        })
        sense_plan_arrow.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if(AntiShake.check(sense_plan_arrow.id)){
                    return
                }
                startActivityForResult(Intent(mContext, VoicePlanSettingActivity1::class.java), Constant.VOICE_SENSE_PLAN_REQUEST)
            }
        })
        back_img.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })
        switch_button.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener{
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                // Toggles are ignored until a config has loaded, because a full config object is
                // needed to send an update. setView checking the switch to the stored state sends
                // nothing.
                if(devAudioDetect == null || devAudioDetect?.enable == (if (isChecked) 1 else 0))
                    return
                // The detail rows appear or hide at once, before the device answers.
                toggle_ll.visibility = if(isChecked) View.VISIBLE else View.GONE
                // The local copy changes before the device confirms. On an error, the copy and the
                // visible state are reverted.
                devAudioDetect?.enable = if (isChecked) 1 else 0
                // The whole config is sent with only enable changed; on success the device's
                // returned copy replaces the local one.
                camera?.setAudioDetectConfig(devAudioDetect, object : ISdkCallback<DevAudioDetect>{
                        override fun onSuccess(data: DevAudioDetect?) {
                            this@VoiceSenseStatueActivity.devAudioDetect = data
                            setView()
                        }

                        override fun onError(code: Int) {
                            // Putting enable back first means that when setView moves the switch
                            // back, the listener finds a matching state and returns early, so the
                            // revert sends nothing.
                            devAudioDetect?.enable = if (isChecked) 0 else 1
                            setView()
                        }

                        override fun onLoginError(code: Int) {
                            devAudioDetect?.enable = if (isChecked) 0 else 1
                            setView()
                        }
                    })
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A return from either child screen reloads the config whatever the resultCode, so the
        // labels show changes made there; other request codes are ignored.
        if(requestCode == Constant.VOICE_SENSE_REQUEST || requestCode == Constant.VOICE_SENSE_PLAN_REQUEST){
            getAudioDetectConfig()
        }
    }


}
