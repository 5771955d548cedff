/*
 * Registers an NVR with the cloud after it has been found locally, showing progress as it goes.
 * The NVR object is taken from MyApplication's cache under the "uid" passed in the intent. Its
 * device info is read through the SDK, and the MAC, credentials and uid are then posted to
 * CloudRepository.addNvrDevice. The bar steps through 30, 60, 80 and 100 percent as each stage
 * starts or ends, and a successful add jumps to MainActivity one second later. SDK failures show
 * an error message instead.
 */
package com.melrarel.cloudhome.activity.setting

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.SignUtils
import com.melrarel.cloudhome.utils.StatusBarUtil
import io.reactivex.disposables.Disposable

class AddNvrProgressActivity : BaseActivity() {
    override fun getlayoutId(): Int {
        return R.layout.activity_add_nvr_progress
    }
    /**
     * Serves both as the key into the MyApplication cache and as the uid sent to the cloud.
     */
    lateinit var uid:String
    /**
     * Used only to delay the jump to MainActivity after success.
     */
    lateinit var handler:Handler
    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }
    override fun initView(savedInstanceState: Bundle?) {
        handler = Handler()

        // If the extra is missing, this becomes the string "null", because Kotlin's toString on a
        // null value returns that.
        uid=intent.getStringExtra("uid").toString()
        findViewById<TextView>(R.id.title_tv).text = "添加设备"
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        //开始请求后端添加NVR
        if (MyApplication.getInstance().getCache(uid)!=null){
            val ivyNVR = MyApplication.getInstance().getCache(uid) as IvyNVR
            val password = ivyNVR.password
            findViewById<ProgressBar>(R.id.progress_bar).progress=30
            findViewById<TextView>(R.id.progress_tv).text="${findViewById<ProgressBar>(R.id.progress_bar).progress}%"
            getDeviceInfo(ivyNVR)
        }


    }

    /**
     * The bar moves to 60 once the SDK returns device info. Only then is the cloud request made,
     * since it needs the MAC.
     */
    private fun getDeviceInfo(ivyNVR:IvyNVR){
        ivyNVR.getDevInfo(object :ISdkCallback<DevInfo>{
            override fun onSuccess(deviceInfo: DevInfo) {
                findViewById<ProgressBar>(R.id.progress_bar).progress=60
                findViewById<TextView>(R.id.progress_tv).text="${findViewById<ProgressBar>(R.id.progress_bar).progress}%"
                addNvrToCloud(deviceInfo,ivyNVR)
            }

            override fun onLoginError(p0: Int) {
                showAddError()
            }

            // SDK errors leave the bar at 30, send no cloud request and show a failure message.
            override fun onError(p0: Int) {
                showAddError()
            }
        })
    }

    /**
     * Posts the text change to the UI thread, so it can be called from the SDK callbacks.
     */
    private fun showAddError(){
        runOnUiThread {
            findViewById<TextView>(R.id.statue_tv).text = "NVR添加失败！"
        }
    }

    private fun addNvrToCloud(deviceInfo: DevInfo,ivyNVR:IvyNVR){
        val hashMap = hashMapOf<String,String>()
        hashMap.put("clientId","oemkey")
        hashMap.put("openId",Constant.OPENID)
        hashMap.put("accessToken",Constant.ACCESSTOKEN)
        hashMap.put("mac",deviceInfo.mac)
        hashMap.put("devName","NVR")
        hashMap.put("uid",uid)
        hashMap.put("conType","1")
        hashMap.put("user",ivyNVR.usrName)
        // The password goes through SignUtils.base64En before sending; the user name is sent as it
        // is.
        hashMap.put("password",SignUtils.base64En(ivyNVR.password))
        hashMap.put("oemCode",9000.toString())
        // There is no onError override here, so failures go to CloudObserver's default handling
        // and the status text stays unchanged.
        CloudRepository.getIns().addNvrDevice(hashMap).subscribe(object :CloudObserver<BaseEntity<Any>>(baseDisposable){
            override fun onNext(t: BaseEntity<Any>) {
                findViewById<ProgressBar>(R.id.progress_bar).progress=100
                findViewById<TextView>(R.id.progress_tv).text="${findViewById<ProgressBar>(R.id.progress_bar).progress}%"
                findViewById<ProgressBar>(R.id.progress_bar).visibility=View.GONE
                findViewById<TextView>(R.id.progress_tv).visibility=View.GONE
                findViewById<TextView>(R.id.statue_tv).text = "NVR添加成功！"
                // The 1000 ms pause leaves the success message on screen before the jump.
                handler.postDelayed({
                    runOnUiThread {
                        AppManager.jump(MainActivity::class.java)
                    }
                },1000)
            }
            // onSubscribe fires when the request is subscribed, before any result, so the bar
            // reads 80 while the request is pending.
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                findViewById<ProgressBar>(R.id.progress_bar).progress=80
                findViewById<TextView>(R.id.progress_tv).text="${findViewById<ProgressBar>(R.id.progress_bar).progress}%"
            }
        })
    }
}
