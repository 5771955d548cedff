/*
 * Drives the login screen: two text watchers keep the login button's look and the clear and eye
 * icons in step with the account and password fields, and the login button checks the input and
 * hashes the password before calling login. A successful login chains network steps: the tokens
 * are stored in Constant, the server info is fetched with them and saved to the database and
 * MyApplication.BASE_SERVER, then the push registration is sent and MainActivity opens.
 * Credentials saved in SPUtils after a successful login let initView and the consent dialogs log
 * in again without typing. A separate permission path requests storage access and opens
 * MainActivity once it is granted.
 */
package com.melrarel.cloudhome.activity.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.exception.DefaultErrorException
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.base.net.repository.VmsRepository
import com.melrarel.cloudhome.db.DaoSession
import com.melrarel.cloudhome.dialog.PrivavyDialog
import com.melrarel.cloudhome.dialog.SecoendAskDialog
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.entity.greendao.ServerEntity
import com.melrarel.cloudhome.entity.login.LoginEntity
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.DaoManager
import com.melrarel.cloudhome.utils.SPUtils
import com.melrarel.cloudhome.utils.SignUtils
import com.melrarel.cloudhome.vms.LoginEntity_Vms

import javax.net.ssl.SSLHandshakeException

/**
 * Activity for the login screen; its layout comes from getlayoutId and all view wiring happens in
 * initView.
 */
class LoginActivity : BaseActivity() {
    /**
     * Held so the click callbacks can dismiss the dialog they belong to; each show call replaces
     * it with a new instance.
     */
    var privavyDialog: PrivavyDialog? = null
    var secoendAskDialog: SecoendAskDialog? = null
    override fun initView(savedInstanceState: Bundle?) {
        // Starts gray because both fields are empty when the screen opens; the watchers below
        // switch it to blue only once both fields hold text.
        findViewById<TextView>(R.id.login_tv).background = resources.getDrawable(R.drawable.gray_round_blue)
        findViewById<EditText>(R.id.password_et).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit. With text present, the eye and clear icons show, and the
                // button turns blue only if the account field is also non-empty; for example,
                // password "1" with account "" keeps it gray. Clearing the password hides both
                // icons and forces gray whatever the account holds.
                if (s?.toString()!!.length > 0){
                    findViewById<ImageView>(R.id.eye_img).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.clear_password_img).visibility = View.VISIBLE
                    if (findViewById<EditText>(R.id.account_et)?.text.toString().length > 0) {
                        findViewById<TextView>(R.id.login_tv).background =
                            resources.getDrawable(R.drawable.bg_round_blue)
                    } else {
                        findViewById<TextView>(R.id.login_tv).background = resources.getDrawable(R.drawable.gray_round_blue)
                    }
                }else{
                    findViewById<ImageView>(R.id.eye_img).visibility = View.GONE
                    findViewById<ImageView>(R.id.clear_password_img).visibility = View.GONE
                    findViewById<TextView>(R.id.login_tv).background = resources.getDrawable(R.drawable.gray_round_blue)
                }
            }

        })
        findViewById<EditText>(R.id.account_et).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Mirrors the password watcher: the account's clear icon follows its own text, and
                // the blue button also needs the password field to be non-empty.
                if (s?.toString()!!.length > 0){
                    findViewById<ImageView>(R.id.clear_account_img).visibility = View.VISIBLE
                    if (findViewById<EditText>(R.id.password_et)?.text.toString().length > 0) {
                        findViewById<TextView>(R.id.login_tv).background =
                            resources.getDrawable(R.drawable.bg_round_blue)
                    } else {
                        findViewById<TextView>(R.id.login_tv).background = resources.getDrawable(R.drawable.gray_round_blue)
                    }
                }else{
                    findViewById<ImageView>(R.id.clear_account_img).visibility = View.GONE
                    findViewById<TextView>(R.id.login_tv).background = resources.getDrawable(R.drawable.gray_round_blue)
                }
            }

        })


        findViewById<ImageView>(R.id.eye_img).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The check compares against the bare variation flag. When it matches, the field
                // gets the class-text-with-password-variation type and the closed-eye icon. Any
                // other type, including that combined one, is replaced by the bare variation with
                // the open-eye icon, so each click flips between these two values.
                if (findViewById<EditText>(R.id.password_et).inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    findViewById<EditText>(R.id.password_et).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    findViewById<ImageView>(R.id.eye_img).setImageResource(R.mipmap.icon_eye_close)
                } else {
                    findViewById<EditText>(R.id.password_et).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                    findViewById<ImageView>(R.id.eye_img).setImageResource(R.mipmap.icon_eye_open)
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // current text.
                findViewById<EditText>(R.id.password_et).setSelection(findViewById<EditText>(R.id.password_et).text.toString().length)
            }
        })
        findViewById<ImageView>(R.id.clear_account_img).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Clearing fires the account watcher, which then hides this icon and turns the
                // button gray.
                findViewById<EditText>(R.id.account_et).setText("")
            }
        })
        findViewById<ImageView>(R.id.clear_password_img).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Clearing fires the password watcher, which hides the eye and clear icons and
                // turns the button gray.
                findViewById<EditText>(R.id.password_et).setText("")
            }
        })
        findViewById<TextView>(R.id.login_tv).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // An empty field makes the click a silent no-op, and no message is shown.
                if (passwordEmpty() || accountEmpty())
                    return
                // The account must be exactly 11 characters; any other length shows a mismatch
                // message and sends no request.
                if (findViewById<EditText>(R.id.account_et).text.toString().length != 11) {
                    showMsg("账号信息不符，请重新输入")
                    return
                }
                // The password is MD5-hashed here, so login() and SPUtils only ever receive the
                // hash on this path.
                login(findViewById<EditText>(R.id.account_et).text.toString(), SignUtils.getMD5String(findViewById<EditText>(R.id.password_et).text.toString(),))
            }
        })
        findViewById<TextView>(R.id.register_tv).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(mContext, RegisterActivity::class.java))
            }
        })
        findViewById<TextView>(R.id.forget_tv).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(mContext, ForgetPasswordActivity::class.java))
            }
        })
        // Auto-login on open needs both stored values to be non-empty. The stored password is
        // already the hash that login() saved, so it is passed on without hashing again.
        if (SPUtils.get("password","").length > 0 && SPUtils.get("username", "").length > 0){
            login(SPUtils.get("username",""), SPUtils.get("password", ""))
        }
    }

    /**
     * Shows the consent dialog. Agreeing records has_agree and repeats the stored-credential
     * auto-login; declining closes it and opens the second-chance dialog.
     */
    private fun showPrivacyDialog(){
            privavyDialog = PrivavyDialog(mContext)
            privavyDialog?.setDialogClick(object : PrivavyDialog.DialogClick{
                override fun confirmClick() {
                    SPUtils.put("has_agree", true)
                    if (SPUtils.get("password","").length > 0 && SPUtils.get("username", "").length > 0){
                        login(SPUtils.get("username",""), SPUtils.get("password", ""))
                    }
                    privavyDialog?.dismiss()
                }

                override fun cancleClick() {
                    privavyDialog?.dismiss()
                    showSecoendAskDialog()
                }
            })
        privavyDialog?.show()

    }

    /**
     * Second consent prompt. Agreeing behaves like the first dialog's confirm, and declining
     * finishes the activity.
     */
    private fun showSecoendAskDialog(){
        secoendAskDialog = SecoendAskDialog(mContext)
        secoendAskDialog?.setDialogClick(object : SecoendAskDialog.DialogClick{
            override fun confirmClick() {
                SPUtils.put("has_agree", true)
                if (SPUtils.get("password","").length > 0 && SPUtils.get("username", "").length > 0){
                    login(SPUtils.get("username",""), SPUtils.get("password", ""))
                }
                secoendAskDialog?.dismiss()
            }

            override fun cancleClick() {
                secoendAskDialog?.dismiss()
                finish()
            }
        })
        secoendAskDialog?.show()

    }

    /**
     * Used by the login click before the length check; it returns true when the field has no text.
     */
    private fun accountEmpty(): Boolean{
        return  findViewById<EditText>(R.id.account_et).text?.toString().isNullOrEmpty()
    }

    private fun passwordEmpty(): Boolean{
        return  findViewById<EditText>(R.id.password_et).text?.toString().isNullOrEmpty()
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Sends the password-grant login request with the fixed client fields alongside the caller's
     * username and password. The loading indicator shown here is hidden in onNext or onError.
     */
    private fun login(username:String, password:String){
        val map = HashMap<String, String>()
        map.put("username", username)
        map.put("password", password )
        map.put("grantType", "password")
        map.put("clientId", "YOUR_CLIENT_ID")
        map.put("clientSecret", "YOUR_CLIENT_SECRET")
        map.put("accessType", "2")
        map.put("oemCode", 9000.toString())
        map.put("consideringTheReusability", "true")

        showLoading("LoginActivity")

        CloudRepository.getIns().login(map)
            .subscribe(object : CloudObserver<LoginEntity>(baseDisposable){

                override fun onComplete() {
                    super.onComplete()
                }

                // Credentials are saved only on success, which enables auto-login next time. The
                // three tokens must be set before queryServerInfo, which reads OPENID and
                // ACCESSTOKEN from Constant.
                override fun onNext(t: LoginEntity) {
                        SPUtils.put("username", username)
                        SPUtils.put("password", password)
                    Constant.OPENID = t.openId
                    Constant.REFRESHTOKEN = t.refreshToken
                    Constant.ACCESSTOKEN = t.accessToken
                    queryServerInfo()
                    logVms()
                    // The loader is hidden once the tokens are stored, while the server query and
                    // push registration are still running; their callbacks hide it again.
                    hideLoading()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    // Server errors with a known code get a fixed message, and unknown codes show
                    // the exception's text. Other failures whose message reports a failed host
                    // lookup, and SSL handshake failures, get the same network message. Anything
                    // else shows its own message, which may be null.
                    if (e is DefaultErrorException){
                        when(e.errorCode){
                            "030060" -> {
                                showMsg("未注册，请确认后重新输入")
                            }
                            "030061" -> {
                                showMsg("账号信息不符，请重新输入")
                            }
                            "030080" -> {
                                showMsg("未注册，请确认后重新输入")
                            }
                            else -> showMsg(e.toString())
                        }
                    }else if (e?.message != null){
                              if (e.message!!.contains("No address associated with hostname")) {
                                  showMsg("请检查网络")
                              }else if (e is SSLHandshakeException){
                                  showMsg("请检查网络")
                              }else showMsg(e.message)

                    }else{
                        showMsg(e.message)
                    }
                }

            })
    }

     /**
      * Fires the VMS login with no arguments; its result is ignored, and failures go only to the
      * base observer's onError.
      */
     fun logVms(){
         VmsRepository.getIns().login()
            .subscribe(object : CloudObserver<LoginEntity_Vms>(baseDisposable) {

                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onNext(t: LoginEntity_Vms) {
                }
            })
    }

    /**
     * Relies on login() having filled Constant.OPENID and Constant.ACCESSTOKEN first.
     */
    internal fun queryServerInfo(){
        val params = HashMap<String, String>()
           params["clientId"] = "YOUR_CLIENT_ID"
           params["openId"] = Constant.OPENID
           params["accessToken"] = Constant.ACCESSTOKEN
           params["oemCode"] = 9000.toString()
        CloudRepository.getIns().queryServerInfo(params)
            .subscribe(object : CloudObserver<ServerEntity>(baseDisposable){

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                }

                override fun onNext(t: ServerEntity) {
                        //存基本的服务器原始连接信息
                    val daoSession: DaoSession = DaoManager.getInstance().daoSession
                    // insertOrReplace overwrites a row with the same key, so repeated logins
                    // update the stored server record instead of adding a duplicate.
                    daoSession.serverEntityDao.insertOrReplace(t)
                    MyApplication.BASE_SERVER = t
                    // Push registration starts only after the server entity is stored, because it
                    // needs the entity's tag.
                    loginJpush(t)
                }

            })

    }

    /**
     * Registers this device's push ID against the server tag. The sign is the MD5 of a fixed
     * prefix, the tag and the registration ID, concatenated in that order.
     */
    private fun loginJpush(serverEntity: ServerEntity){
        val params = HashMap<String, String>()
        params["userTag"] = serverEntity.tag
        params["appToken"] = JPushInterface.getRegistrationID(mContext)
        params["sign"] = SignUtils.getMD5String("YOUR_PUSH_SIGN_SECRET"+serverEntity.tag+JPushInterface.getRegistrationID(mContext))
        logUtils("极光-----",JPushInterface.getRegistrationID(mContext))
        CloudRepository.getIns()
            .loginJpush(params)
            .subscribe(object : CloudObserver<BaseEntity<Any?>>(baseDisposable){

                override fun onComplete() {
                    super.onComplete()
                    hideLoading()
                }

                override fun onNext(t: BaseEntity<Any?>) {
                        // Success of this last step is what opens MainActivity and closes the
                        // login screen; a failure only hides the loader and leaves the user here.
                        startActivity(Intent(mContext, MainActivity::class.java))
                        finish()
                    hideLoading()
                    }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    }
            })
        }

    var mPermissionList = arrayOf<String>(Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE, Permission.ACCESS_FINE_LOCATION, Permission.CAMERA)
    /**
     * Asks only for the two storage permissions. When all are granted, MainActivity opens; the
     * result of a trip to the settings page comes back through onActivityResult.
     */
    fun requestPermission() {
        XXPermissions.with(this)
            .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    if (all == true) {
                        startActivity(Intent(mContext, MainActivity::class.java))
                        finish()
                    }
                }

                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    // never is true only for a permanent denial, which shows a message and opens
                    // the app's permission settings page; a plain denial does nothing and leaves
                    // the user on this screen.
                    if (never == true) {
                        showMsg("请打开存储权限")
                        XXPermissions.startPermissionActivity(this@LoginActivity, permissions)

                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // request code used when returning from the permission settings page
        if (requestCode == 1025) {
            requestPermission()
            // The request is issued again, then the current state decides: if either storage
            // permission is still missing, the whole app exits; otherwise MainActivity opens.
            if (!XXPermissions.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE) || !XXPermissions.isGranted(this, Permission.READ_EXTERNAL_STORAGE)) {
                AppManager.exitApp()
            } else {
                startActivity(Intent(mContext, MainActivity::class.java))
                finish()
            }
        }
    }
    }
