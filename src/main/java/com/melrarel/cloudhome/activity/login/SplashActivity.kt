/*
 * Launch screen that decides where the user goes first. On a task-root launch it resolves the
 * storage directories, then either runs the privacy consent flow or, if consent is already stored,
 * starts the third-party SDKs and tries an automatic login with the saved credentials. Automatic
 * login chains three requests (cloud login, server info lookup, push registration), each started
 * from the previous one's onNext. Within that chain only the last success opens MainActivity, and
 * an error at any step opens LoginActivity. Consent is kept under has_agree, and credentials under
 * username and password in SPUtils.
 */
package com.melrarel.cloudhome.activity.login

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.util.Log

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import cn.jpush.sms.SMSSDK

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.dordato.ipclibrary.sdk.SDKManager
import com.tencent.bugly.crashreport.CrashReport
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.base.net.repository.VmsRepository
import com.melrarel.cloudhome.dialog.PrivavyDialog
import com.melrarel.cloudhome.dialog.SecoendAskDialog
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.entity.greendao.ServerEntity
import com.melrarel.cloudhome.entity.login.LoginEntity
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.CrashHandler
import com.melrarel.cloudhome.utils.DaoManager
import com.melrarel.cloudhome.utils.SPUtils
import com.melrarel.cloudhome.utils.SignUtils
import com.melrarel.cloudhome.vms.LoginEntity_Vms

class SplashActivity : BaseActivity() {

    var mPermissionList = arrayOf(
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"
    )
    override fun getlayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView(savedInstanceState: Bundle?) {

        // When the splash is not the task root and was started by a launcher MAIN intent, the
        // app's task already exists beneath it, so it finishes instead of stacking a second start.
        // Any other non-root start only shows the layout and initialises nothing.
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null){
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish()
                    return
                }
            }
        }else{
            //初始化文件路径
            initPrivateFilePath()
            // has_agree defaults to false, so a first run or cleared preferences shows the privacy
            // dialog, and every SDK stays uninitialised until the user agrees.
            if (!SPUtils.get("has_agree", false)){
                showPrivacyDialog()
            } else{
                initJpush()
                wetherGoLogin()
            }
        }
    }

    /**
     * 初始化文件路径
     */

    private fun initPrivateFilePath()
    {
        // Each Constant holds a relative directory name on entry and is replaced by its absolute
        // app-specific external path. The path becomes null when external storage is unavailable.
        // It runs once per process (one Application), since a repeated call would pass the
        // already-absolute value back in as a subdirectory name.
        if (filePathsApp === application) return
        // Set before the assignments so that the guard above returns on any later call within this
        // process.
        filePathsApp = application
        Constant.VIDEO_PARENT_PATH =  getExternalFilesDir(Constant.VIDEO_PARENT_PATH)?.absolutePath
        Constant.APK_PATH =  getExternalFilesDir(Constant.APK_PATH)?.absolutePath
        Constant.IMAGE_PARENT_PATH =  getExternalFilesDir(Constant.IMAGE_PARENT_PATH)?.absolutePath
        Constant.IMAGE_COVER_PARENT_PATH = getExternalFilesDir(Constant.IMAGE_COVER_PARENT_PATH)?.absolutePath
        Constant.IMAGE_ALARM_PATH = getExternalFilesDir(Constant.IMAGE_ALARM_PATH)?.absolutePath
        Constant.COLLECTION_IMAGE_PARENT_PATH= getExternalFilesDir(Constant.COLLECTION_IMAGE_PARENT_PATH)?.absolutePath
        Constant.LOG_PATH = getExternalFilesDir(Constant.LOG_PATH)?.absolutePath
        Constant.IVYAPP_LOG_PATH = getExternalFilesDir(Constant.IVYAPP_LOG_PATH)?.absolutePath
        Constant.IVYSDK_LOG_PATH = getExternalFilesDir(Constant.IVYSDK_LOG_PATH)?.absolutePath
        Constant.OLD_PATH = getExternalFilesDir(Constant.OLD_PATH)?.absolutePath
    }

    private companion object {
        /**
         * Static through the companion, so it outlives this activity instance; a new process
         * starts with null and resolves the paths again.
         */
        var filePathsApp: Application? = null
    }

    //判断是否自动登录
    private fun wetherGoLogin() {
        //判断是否需要免密登录
        val pswd = SPUtils.get("password", "")
        // Both a non-empty saved password and a non-empty saved username are needed to try the
        // login; if either is empty, the manual login screen opens. The second reads of the
        // preferences return the same values as the first.
        if (pswd.length > 0) {
            val loginaccount: String = SPUtils.get("username", "")
            if (loginaccount.length > 0) {
                val account: String = SPUtils.get("username", "")
                val pswd2: String = SPUtils.get("password", "")
                login(account, pswd2)
            } else {
                startActivity(Intent(mContext, LoginActivity::class.java))
            }
        } else
            startActivity(Intent(mContext, LoginActivity::class.java))
    }

    var privavyDialog: PrivavyDialog? = null
    //隐私政策弹窗
    private fun showPrivacyDialog() {
        privavyDialog = PrivavyDialog(mContext)
        if (privavyDialog != null) {
            // Agreeing stores has_agree so later launches skip this dialog, then follows the same
            // init-and-login path as a returning user. Declining does not quit yet but opens the
            // second ask dialog.
            privavyDialog!!.setDialogClick(object : PrivavyDialog.DialogClick  {
                override fun confirmClick() {
                    SPUtils.put("has_agree", true)
                    // initJpush must run before wetherGoLogin, because the login chain ends in
                    // loginJpush, which asks JPushInterface for this device's registration ID.
                    initJpush()
                    wetherGoLogin()
                    if (privavyDialog != null) privavyDialog!!.dismiss()
                }

                override fun cancleClick() {
                    if (privavyDialog != null) privavyDialog!!.dismiss()
                    showSecoendAskDialog()
                }
            })
        }
        if (privavyDialog != null) privavyDialog!!.show()
    }

    /**
     * Starts every third-party SDK, not only push: the IPC SDK, collection authorisation, push
     * with debug mode on and smart push off, SMS, crash reporting and the app's CrashHandler. It
     * is reached only after consent: from initView when has_agree is already true, or from either
     * dialog's confirm.
     */
    private fun initJpush() {
        // 初始化SDK
        SDKManager.getInstance().init(MyApplication.getInstance())
        logUtils("注册时间----init", System.currentTimeMillis().toString())
        val sdkVersion = SDKManager.getInstance().sdkVersion
        Log.e("sdk version>>>>>>>>>>>", "sdk version:$sdkVersion")

        // 设置开启日志,发布时请关闭日志
        JCollectionAuth.setAuth(mContext,true)
        JPushInterface.setDebugMode(true)
        JPushInterface.init(MyApplication.getInstance())
        JPushInterface.setSmartPushEnable(this,false)
        SMSSDK.getInstance().initSdk(MyApplication.getInstance())
        CrashReport.initCrashReport(
            application.applicationContext,
            "YOUR_BUGLY_APP_ID",
            true
        )
        CrashHandler(MyApplication.getInstance())
    }

    var secoendAskDialog: SecoendAskDialog? = null
    //再次询问弹窗
    private fun showSecoendAskDialog() {
        secoendAskDialog = SecoendAskDialog(mContext)
        if (secoendAskDialog != null) {
            secoendAskDialog!!.setDialogClick(object : SecoendAskDialog.DialogClick  {
                override fun confirmClick() {
                    SPUtils.put("has_agree", true)
                    initJpush()
                    wetherGoLogin()
                    if (secoendAskDialog != null) secoendAskDialog!!.dismiss()
                }

                override fun cancleClick() {
                    if (secoendAskDialog != null) secoendAskDialog!!.dismiss()
                    JCollectionAuth.setAuth(mContext,false)
                    finish();
                }
            })
        }
        if (secoendAskDialog != null) secoendAskDialog!!.show()
    }

    /**
     * Logs into the VMS backend after a successful cloud login, alongside the server info lookup.
     * Its result is ignored, and errors get only CloudObserver's default handling.
     */
    fun logVms() {
        VmsRepository.getIns().login()
            .subscribe(object : CloudObserver<LoginEntity_Vms>(baseDisposable) {
                override fun onNext(t: LoginEntity_Vms) {
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }

            })
    }

    /**
     * Password-grant login with fixed client fields. The map holds only strings, so the numeric
     * and boolean fields are sent through toString, for example oemCode as "9000" and
     * consideringTheReusability as "true".
     */
    private fun login(username: String, password: String) {
        //TODO 判断是否链接网络
        val paramsMap: MutableMap<String, String> =
            HashMap()
        paramsMap["username"] = username
        paramsMap["password"] = password
        paramsMap["grantType"] = "password"
        paramsMap["clientId"] = "YOUR_CLIENT_ID"
        paramsMap["clientSecret"] = "YOUR_CLIENT_SECRET"
        paramsMap["accessType"] = "2"
        paramsMap["oemCode"] = 9000.toString()
        paramsMap["consideringTheReusability"] = true.toString()

        // The loading indicator spans the request; it is hidden in both onNext and onError below,
        // and again by later steps of the chain.
        showLoading("SplashActivity")
        CloudRepository.getIns().login(paramsMap)
            .subscribe(object : CloudObserver<LoginEntity>(baseDisposable) {
                override fun onNext(t: LoginEntity) {
                    // Credentials are saved again only after the server accepts them. The tokens
                    // must be in Constant before queryServerInfo runs, because it reads OPENID and
                    // ACCESSTOKEN from there.
                    SPUtils.put("username", username)
                    SPUtils.put("password", password)
                    Constant.OPENID = (t.openId)
                    Constant.REFRESHTOKEN = (t.refreshToken)
                    Constant.ACCESSTOKEN = (t.accessToken)
                    queryServerInfo()
                    hideLoading()
                    //2.登录vms
                    logVms()
                }

                // Any failure, whether network or rejected credentials, shows the error text and
                // falls back to manual login; the stored credentials are left as they were.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    showMsg(e.toString())
                    startActivity(Intent(mContext, LoginActivity::class.java))
                }

                override fun onComplete() {
                    super.onComplete()
                }

            })
    }

    //获取基础信息
    fun queryServerInfo() {
        //TODO 判断是否链接网络
        val paramsMap: MutableMap<String, String> =
            HashMap()
        paramsMap["clientId"] = "YOUR_CLIENT_ID"
        paramsMap["openId"] = Constant.OPENID
        paramsMap["accessToken"] = Constant.ACCESSTOKEN
        paramsMap["oemCode"] = 9000.toString()
        CloudRepository.getIns().queryServerInfo(paramsMap)
            .subscribe(object : CloudObserver<ServerEntity>(baseDisposable) {
                // Stores the returned server entity in the local database, replacing any row with
                // the same key, and keeps it in MyApplication.BASE_SERVER for other screens.
                override fun onNext(serverEntity: ServerEntity) {
                    DaoManager.getInstance().daoSession.serverEntityDao
                        .insertOrReplace(serverEntity)

                    DaoManager.getInstance().daoSession.serverEntityDao
                        .queryBuilder()
                        .list()[0]
                    MyApplication.BASE_SERVER = serverEntity
                    /**
                     * 碎片化动态推送
                     */
                    loginJpush(serverEntity)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    startActivity(Intent(mContext, LoginActivity::class.java))
                }
            })
    }

    /**
     * 碎片化动态推送
     */
    private fun loginJpush(serverEntity: ServerEntity)
    {
        // Registers this device's push registration ID under the server's user tag. The sign is an
        // MD5 of the fixed secret, then the tag, then the registration ID, concatenated in that
        // order; the receiving side must build the same string for the sign to match.
        val paramsMap =
            HashMap<String,String>()
        paramsMap["userTag"] = serverEntity.tag
        paramsMap["appToken"] = JPushInterface.getRegistrationID(mContext)
        logUtils("极光RegistrationId----", JPushInterface.getRegistrationID(mContext))
        paramsMap["sign"] = SignUtils.getMD5String(
            "YOUR_PUSH_SIGN_SECRET" + serverEntity.tag + JPushInterface.getRegistrationID(
                mContext
            )
        )

        CloudRepository.getIns().loginJpush(paramsMap)
            .subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
                override fun onNext(t: BaseEntity<Any>) {
                    hideLoading()
                    // The only success in the automatic login chain that opens MainActivity.
                    startActivity(Intent(mContext,MainActivity::class.java))
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    startActivity(Intent(mContext, LoginActivity::class.java))
                }

                override fun onComplete() {
                    super.onComplete()
                    // hideLoading may already have run in onNext; calling it again here covers a
                    // stream that completes without emitting.
                    hideLoading()
                }

            })
    }

    /**
     * Asks for read and write external storage. A full grant opens MainActivity, and a partial
     * grant exits the app through AppManager. A permanent denial shows a hint and opens the
     * permission settings page, while a plain denial does nothing.
     */
    fun requestPermission(){

        XXPermissions.with(this)
            .permission(
                Permission.WRITE_EXTERNAL_STORAGE,
                Permission.READ_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    if (!all){
                        AppManager.exitApp()
                        return
                    }
                    startActivity(Intent(mContext,MainActivity::class.java))
                }

                override fun onDenied(permissions: List<String>, never: Boolean) {
                    if (never){
                        showMsg("打开读写权限")
                        XXPermissions.startPermissionActivity(this@SplashActivity, permissions)
                        return
                    }
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches open MainActivity, so when this result arrives the user moves on whether
        // or not storage access was granted.
        if (requestCode == 1025){
            if (XXPermissions.isGranted(this@SplashActivity,Permission.WRITE_EXTERNAL_STORAGE)
                && XXPermissions.isGranted(this@SplashActivity,Permission.READ_EXTERNAL_STORAGE) ) {
                startActivity(Intent(mContext,MainActivity::class.java))
            }else {
                startActivity(Intent(mContext,MainActivity::class.java))
            }
        }
    }

}
