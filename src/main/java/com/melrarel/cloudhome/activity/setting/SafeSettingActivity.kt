/*
 * Collects a user name and password for the device whose uid arrives in the "uid" extra, and tints
 * the confirm button blue only when both fields hold text. Confirm logs in through the SDK's
 * IvyNVR. On success, the NVR object is cached in MyApplication under the uid and the add-progress
 * screen opens with that uid. On failure, the object is destroyed and either an error dialog or a
 * message with the code is shown. The forget link opens the reset screen instead.
 */
package com.melrarel.cloudhome.activity.setting

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.StatusBarUtil

class SafeSettingActivity : BaseActivity() {
    lateinit var uid: String

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra yields the text of the fallback number, so uid is always set before any
        // listener that reads it can run.
        uid = intent.getStringExtra("uid") ?: 886.toString()
        findViewById<TextView>(R.id.title_tv).text = "安全设置"
        initEditText()
        initClick()
    }

    private fun initClick() {
        findViewById<TextView>(R.id.forget_tv).setOnClickListener {
            AppManager.jump(ResetNvrActivity::class.java)
        }
    }

    private fun initEditText() {
        // The background is refreshed only when the password text changes, reading the user name
        // as it stands at that moment; editing the user name alone does not re-run this check.
        findViewById<EditText>(R.id.password_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.toString()!!.isNotEmpty()) {
                    var userName = findViewById<EditText>(R.id.user_name_et)?.text.toString()
                    if (userName.isNotEmpty()) {
                        findViewById<TextView>(R.id.confirm_tv).background =
                            resources.getDrawable(R.drawable.bg_round_blue)
                    } else {
                        findViewById<TextView>(R.id.confirm_tv).background =
                            resources.getDrawable(R.drawable.gray_round_blue)
                    }
                } else {
                    findViewById<TextView>(R.id.confirm_tv).background =
                        resources.getDrawable(R.drawable.gray_round_blue)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        // The click repeats the non-empty checks itself because the background is only a visual
        // cue and never disables the button.
        findViewById<TextView>(R.id.confirm_tv).setOnClickListener {
            var password = findViewById<EditText>(R.id.password_et).text.toString()
            if (password.isNotEmpty()) {
                var userName = findViewById<EditText>(R.id.user_name_et).text.toString()
                if (userName.isNotEmpty()) {
                    loginNvr()
                }
            }

        }
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    /**
     * Cancel leaves for MainActivity, while confirm adds nothing beyond what TipsDialog does on
     * its own, so the user stays here to retype.
     */
    private fun errorDialogShow() {
        val dialog = TipsDialog(mContext)
        dialog.setContent("用户名或密码错误\n 请重新输入")
        dialog.setDialogClick(object : TipsDialog.DialogClick {
            override fun cancleClick() {
                AppManager.jump(MainActivity::class.java)
            }

            override fun confirmClick() {

            }
        })
        dialog.show()
        dialog.showTitle(true)
    }

    /**
     * 登陆nvr => 添加nvr
     */
    private fun loginNvr() {
        // Login runs only when no NVR is cached for this uid. If one is cached, pressing confirm
        // goes straight on to adding it.
        val nvrCache = MyApplication.getInstance().getCache(uid)
        if (nvrCache == null) {
            // Each attempt builds a fresh IvyNVR from the current field values, so a retry after a
            // failure never reuses a destroyed object.
            val nvr = IvyNVR()
            nvr.uid = uid
            nvr.usrName = findViewById<EditText>(R.id.user_name_et).text.toString()
            nvr.password = findViewById<EditText>(R.id.password_et).text.toString()
            showLoading("SafeSettingActivity")
            nvr.loginDevice(object : ISdkCallback<Any?> {
                override fun onSuccess(result: Any?) {
                    hideLoading()
                    // Caching before the jump means a later confirm for the same uid takes the
                    // else branch below and skips login.
                    MyApplication.getInstance().putCache(uid, nvr)
                    AppManager.jump(AddNvrProgressActivity::class.java, "uid", uid)
                }

                override fun onError(code: Int) {
                    logUtils("错误码----", code.toString())
                    hideLoading()
                    // Destroying on error keeps a failed object out of the cache, so the next
                    // confirm logs in again.
                    nvr.destroy()
                    showLoginErrorMsg(code.toString())
                }

                override fun onLoginError(code: Int) {
                    logUtils("登录错误码----", code.toString())
                    hideLoading()
                    nvr.destroy()
                    if (code == 3){//密码和用户名错误
                        errorDialogShow()
                    } else{
                        // Any other login code is shown raw as text, without a dialog.
                        showLoginErrorMsg(code.toString())
                    }

                }
            })
        } else {
            AppManager.jump(AddNvrProgressActivity::class.java, "uid", uid)
        }
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_safe_setting
    }
}
