/*
 * Shows an NVR's device details and lets the user rename it through the cloud service. The device
 * entity arrives as the "ivyDevice" intent extra, and its uid looks up a cached IvyNVR in the
 * application. The IvyNVR's getDevInfo callback fills the UID, MAC and firmware fields. Pressing
 * complete with a non-empty name sends the entity's stored fields plus the new name to
 * CloudRepository. On success it posts a refresh on the LiveEventBus "更新" channel and closes;
 * renaming only proceeds once ivyNVR has been assigned, so a device missing from the cache cannot
 * be renamed.
 */
package com.melrarel.cloudhome.activity.nvr

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.DeviceRefreshMessage
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_nvr_info.*

class NvrInfoActivity : BaseActivity() {
    // Assigned in initView before initClick runs, so the click handlers can read it.
    lateinit var deviceEntity: DeviceEntity
    // Set only when the application cache holds an entry for the device uid, which is why
    // updateNvr checks isInitialized first.
    lateinit var ivyNVR: IvyNVR
    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }
    override fun initView(savedInstanceState: Bundle?) {
        title_tv.text = "设备信息"
        deviceEntity = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        initClick()
        // Without a cache hit no device info is requested, so the UID, MAC and version fields keep
        // their layout defaults.
        if (deviceEntity!=null&&MyApplication.getInstance().getCache(deviceEntity.uid)!=null) {
            ivyNVR = MyApplication.getInstance().getCache(deviceEntity.uid) as IvyNVR
           getNvrInfo()
        }
    }

      private fun getNvrInfo(){
        // Only success updates the screen; error and login-error codes are ignored and the fields
        // stay as they were.
        ivyNVR.getDevInfo(object : ISdkCallback<DevInfo>{
            override fun onSuccess(info: DevInfo) {
                setViewByInfo(info)
            }

            override fun onError(p0: Int) {

            }

            override fun onLoginError(p0: Int) {

            }

        })
    }
    private fun setViewByInfo( info:DevInfo){

        // The editable name starts from the locally stored entity, not from the SDK info, while
        // the model label is fixed text.
        device_name_et.setText(deviceEntity.deviceName)
        model_type_tv.text = "N8"
        uid_tv.text = info.uid
        mac_tv.text = info.mac
        versions_tv.text = info!!.firmwareVersion
    }
    override fun getlayoutId(): Int = R.layout.activity_nvr_info
    private fun initClick(){
        back_img.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }

        })
        complete_bt.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                 // An empty name only shows a prompt; no request is sent.
                 if (device_name_et.text.toString().isEmpty()){
                     showMsg("请输入NVR名称")
                 }else{
                     updateNvr()
                 }
            }

        })

    }
    private fun updateNvr(){
        if (this::ivyNVR.isInitialized) {
            val hashMap: HashMap<String, String> = HashMap()
            hashMap.put("clientId", "YOUR_CLIENT_ID")
            hashMap.put("openId", Constant.OPENID)
            hashMap.put("accessToken", Constant.ACCESSTOKEN)
            hashMap.put("id", deviceEntity.id.toString())
            hashMap.put("mac", deviceEntity.macAddr)
            hashMap.put("uid", deviceEntity.uid)
            hashMap.put("devName", device_name_et.text.toString())
            hashMap.put("user", deviceEntity.username)
            hashMap.put("password", deviceEntity.password)
            // The observer is tied to baseDisposable, and only onNext is overridden here, so
            // failures get whatever handling CloudObserver itself provides.
            CloudRepository.getIns().updateNvrUpdate(hashMap).subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
                override fun onNext(t: BaseEntity<Any>) {
                    showMsg("修改成功")
                    // Subscribers to the "更新" channel receive a DeviceRefreshMessage with code 133
                    // and the new name, read from the field before finish closes the screen.
                    LiveEventBus.get<Any>("更新").post(device_name_et.text.toString().run { DeviceRefreshMessage(133, this) })
                    finish()
                }
            })
        }
    }
}
