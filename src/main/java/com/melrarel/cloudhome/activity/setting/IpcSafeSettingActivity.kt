/*
 * Lets the user set a camera's login username and password, either right after discovery (isFirst,
 * with a DiscoverStatueDev) or for a stored DeviceEntity. On confirm, the inputs are checked in
 * turn: they must not be empty, the repeat must match, and the password must mix letters and
 * digits. The cached IvyCamera for the uid is then asked to change its credentials. When the
 * camera reports success, the cached instance is destroyed and replaced with a new IvyCamera
 * carrying the new credentials, and updateOnlie sends them to the cloud before returning to
 * MainActivity. A shared Handler hides the hint texts after two seconds, and its pending callbacks
 * are cleared in onDestroy.
 */
package com.melrarel.cloudhome.activity.setting

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.entity.DiscoverStatueDev
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.utils.SignUtils
import com.melrarel.cloudhome.utils.StatusBarUtil
import io.reactivex.disposables.Disposable
import java.util.HashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 摄像机用户名和密码设置
 */
class IpcSafeSettingActivity :BaseActivity() {

    override fun getlayoutId(): Int =R.layout.activity_ipc_safe_setting

    /**
     * True when opened for a newly discovered camera; it decides whether device or dev is filled,
     * and every later step reads only that one.
     */
    var isFirst=false
    /**
     * Filled only when isFirst is false, from the "ivyDevice" extra.
     */
    var dev: DeviceEntity?=null
    /**
     * Filled only when isFirst is true, from the "device" extra.
     */
    var device: DiscoverStatueDev?=null
    /**
     * Assigned after initClick in initView, which works because it is read only inside click
     * callbacks that run later.
     */
    lateinit var handler: Handler

    override fun initView(savedInstanceState: Bundle?) {
        isFirst=intent.getBooleanExtra("isFirst",false)
        if (isFirst){
            device = intent.getSerializableExtra("device") as DiscoverStatueDev
        }else{
            dev=intent.getSerializableExtra("ivyDevice") as DeviceEntity
        }
        val titleTv=findViewById<TextView>(R.id.title_tv)
        titleTv.text="安全设置"

        // For a first-time camera this also opens the prompt dialog.
        initClick()
        initEditText()
        handler = Handler()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending hint-hiding runnables so none of them reaches the views after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null)
    }


    /**
     * 更新摄像机信息
     */
    fun updateOnlie(){
        // Builds the update form for the cloud: macAddr comes from whichever source object isFirst
        // selects, and a first-time camera gets the fixed name "AJA camera".
        val deviceMap=HashMap<String,String>()
        deviceMap.put("clientId", "YOUR_CLIENT_ID")
        deviceMap.put("openId", Constant.OPENID)
        deviceMap.put("accessToken", Constant.ACCESSTOKEN)
        deviceMap.put("macAddr",if (isFirst)device!!.mac else dev!!.macAddr)
        deviceMap.put("deviceName",if (isFirst)"AJA camera" else dev!!.deviceName)
        deviceMap.put("username",findViewById<EditText>(R.id.user_name_et).text.toString())
        // The password passes through SignUtils.base64En for the cloud, while the camera itself
        // received it unencoded.
        deviceMap.put("password", SignUtils.base64En(findViewById<EditText>(R.id.password_et).text.toString()))
        // These capability flags exist only on a stored DeviceEntity, so a first-time camera sends
        // none of them.
        if (!isFirst){
            deviceMap.put("hasusertag",dev!!.hasusertag.toString())
            deviceMap.put("supportStore",dev!!.supportStore.toString())
            deviceMap.put("supportRichMedia",dev!!.supportRichMedia.toString())
        }
        CloudRepository.getIns().updateOemDevice(deviceMap)
            .subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
                override fun onNext(t: BaseEntity<Any>) {
                    hideLoading()
                    // The loading view is shown in onSubscribe and hidden on either outcome; only
                    // success moves on to MainActivity.
                    startActivity(Intent(mContext, MainActivity::class.java))
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoading("IpcSafeSettingActivity")
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                }

            })
    }

    private fun initClick() {

        val confirmTv = findViewById<TextView>(R.id.confirm_tv)
        confirmTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run in a fixed order and each failure returns: the username first, then
                // both password fields, then the match, then the format.
                if (findViewById<EditText>(R.id.user_name_et).text.toString().isNullOrBlank()){
                    showMsg("请填入用户名")
                    return
                }else if(findViewById<EditText>(R.id.password_et).text.toString().isNullOrBlank()||findViewById<EditText>(R.id.new_password_et).text.toString().isNullOrBlank()){
                    showMsg("密码不得为空")
                    return
                }
                //密码与重复密码必须正确
                if (findViewById<EditText>(R.id.password_et).text.toString() != findViewById<EditText>(R.id.new_password_et).text.toString()){
                    // Mismatch is reported by showing different_tips_tv rather than a message.
                    val differentTipsTv=findViewById<TextView>(R.id.different_tips_tv)
                    differentTipsTv.visibility= View.VISIBLE
                    // After 2000 ms the hint is hidden again, with the change posted through
                    // runOnUiThread.
                    handler.postDelayed(object : Runnable{
                        override fun run() {
                            this@IpcSafeSettingActivity.runOnUiThread(object : Runnable {
                                override fun run() {
                                    val differentTipsTv=findViewById<TextView>(R.id.different_tips_tv)
                                    differentTipsTv.visibility= View.GONE
                                }
                            })
                        }
                    },2000)
                    return
                }else if (!isRightPassword(findViewById<EditText>(R.id.password_et).text.toString())){
                    // The error_tips_tv hint is shown and hidden like the mismatch hint.
                    val differentTipsTv=findViewById<TextView>(R.id.error_tips_tv)
                    differentTipsTv.visibility= View.VISIBLE
                    handler.postDelayed(object : Runnable{
                        override fun run() {
                            this@IpcSafeSettingActivity.runOnUiThread(object : Runnable {
                                override fun run() {
                                    val differentTipsTv=findViewById<TextView>(R.id.error_tips_tv)
                                    differentTipsTv.visibility= View.GONE
                                }
                            })
                        }
                    },2000)
                    return
                }
                // Stored-device path: it proceeds only if a camera is cached under dev.uid and
                // dev.nvr is false.
                if (dev!=null){
                    if (MyApplication.getInstance().getCache(dev!!.uid)!=null){
                        if (dev!!.nvr==false){

                            val camera=MyApplication.getInstance().getCache(dev!!.uid) as IvyCamera
                            // The camera receives the raw password text, not the encoded form sent
                            // to the cloud.
                            camera.modifyUsrNameAndPwd(findViewById<EditText>(R.id.user_name_et).text.toString(),findViewById<EditText>(R.id.password_et).text.toString(),object : ISdkCallback<Any>{
                                override fun onSuccess(data: Any?) {
                                    // The old connection is destroyed and the cache entry under
                                    // the same uid is replaced by a new IvyCamera holding the new
                                    // name and password, so later lookups use them; only then is
                                    // the cloud updated.
                                    camera.destroyBySyn()
                                    logUtils("修改后的密码---","密码是******")
                                    logUtils("修改后的用户名---","用户名是"+camera.usrName)
                                    val ivyCamera=IvyCamera()
                                    ivyCamera.uid=dev!!.uid
                                    ivyCamera.usrName=findViewById<EditText>(R.id.user_name_et).text.toString()
                                    ivyCamera.password=findViewById<EditText>(R.id.password_et).text.toString()
                                    MyApplication.getInstance().putCache(dev!!.uid,ivyCamera)
                                    updateOnlie()
                                }

                                override fun onError(error: Int) {
                                    // Wrapped in runOnUiThread so the message is posted on the
                                    // main thread whichever thread the SDK calls back on.
                                    runOnUiThread { showMsg("修改失败") }
                                }

                                override fun onLoginError(error: Int) {
                                    runOnUiThread { showMsg("修改失败") }
                                }
                            })

                        }
                    }
                }else if (device!=null&&MyApplication.getInstance().getCache(device!!.uid)!=null){

                    val camera=MyApplication.getInstance().getCache(device!!.uid) as IvyCamera
                    camera.modifyUsrNameAndPwd(findViewById<EditText>(R.id.user_name_et).text.toString(),findViewById<EditText>(R.id.password_et).text.toString(),object : ISdkCallback<Any>{
                        override fun onSuccess(data: Any?) {
                            camera.destroyBySyn()
                            logUtils("修改后的密码---","密码是******")
                            logUtils("修改后的用户名---","密码是"+camera.usrName)
                            val ivyCamera=IvyCamera()
                            ivyCamera.uid=device!!.uid
                            ivyCamera.usrName=findViewById<EditText>(R.id.user_name_et).text.toString()
                            ivyCamera.password=findViewById<EditText>(R.id.password_et).text.toString()
                            // Replaces the cache entry exactly as in the stored-device branch
                            // before calling updateOnlie.
                            MyApplication.getInstance().putCache(device!!.uid,ivyCamera)
                            updateOnlie()
                        }

                        override fun onError(p0: Int) {
                            runOnUiThread { showMsg("修改失败") }
                        }

                        override fun onLoginError(p0: Int) {
                            runOnUiThread { showMsg("修改失败") }
                        }

                    })

                }

            }

        })

        val backImg = findViewById<ImageView>(R.id.back_img)
        backImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A first-time setup leaves for MainActivity instead of going back, which for a
                // stored device is what onBackPressed does.
                if (isFirst){
                    startActivity(Intent(mContext, MainActivity::class.java))
                }else{
                    onBackPressed()
                }
            }

        })

        if (isFirst){
            showChangePassDialog()
        }

    }

    private fun showChangePassDialog() {
        // Cancel skips the setup and opens MainActivity; confirmClick has an empty body, so only
        // cancel navigates.
        val tipsDialog=TipsDialog(mContext)
        tipsDialog.setContent("为确保信息安全，请为摄像机\n设置用户名和密码")
        tipsDialog.setDialogClick(object : TipsDialog.DialogClick {
            override fun cancleClick() {
                startActivity(Intent(mContext, MainActivity::class.java))

            }

            override fun confirmClick() {
            }

        })
        tipsDialog.show()
        tipsDialog.showTitle(true)
    }

    /**
     * 用户密码由6~12个数字和英文字母组合
     */
    fun isRightPassword(password:String):Boolean{
        // 只能包含数字和字母
        val pattern: Pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}\$")
        // The lookaheads reject input made only of digits or only of letters, and the class limits
        // it to 6–12 letters and digits: "abc123" matches, "123456" and "abcdef" fail, and "ab1"
        // is too short.
        val matcher: Matcher = pattern.matcher(password)
        return matcher.matches()
    }
    override fun beforeInitView() {
        super.beforeInitView()
        // Sets a white status bar before initView builds the screen.
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    private fun initEditText() {
    }
}
