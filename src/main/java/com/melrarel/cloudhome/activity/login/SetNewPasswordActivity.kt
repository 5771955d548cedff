/*
 * Lets a user choose a new password and submits it to the phone password reset endpoint. initView
 * reads the account and code from intent extras and wires the listeners. The text watcher shows
 * the eye toggle and switches the commit button style once text exists. The commit click checks
 * the input before setNewPhonePassword hashes the password with MD5, signs the request and, on
 * success, clears the stored password and opens the login screen.
 */
package com.melrarel.cloudhome.activity.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.customs.MyToastUtils
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.SPUtils
import com.melrarel.cloudhome.utils.SignUtils

import kotlinx.android.synthetic.main.activity_set_new_password.*

class SetNewPasswordActivity : BaseActivity() {


    // Read from the "code" extra in initView, with "88" used when the extra is absent; as a
    // lateinit property, reading it before initView runs throws.
    lateinit var verificationCode: String
    // Read from the "account" extra with the same "88" fallback; it is sent as phoneNo and is also
    // part of the request signature.
    lateinit var accountNum: String

    override fun getlayoutId(): Int {
        return R.layout.activity_set_new_password
    }

    override fun initView(savedInstanceState: Bundle?) {

        verificationCode = intent.getStringExtra("code") ?: "88"
        accountNum = intent.getStringExtra("account") ?: "88"
        val commitTv = findViewById<TextView>(R.id.commit_tv)
        // Starting background for the commit button before any text is typed; the watcher replaces
        // it on the first edit.
        commitTv.background = resources.getDrawable(R.drawable.gray_round_blue)

        password_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Non-empty text shows the eye icon and the active button background. Clearing the
                // field hides the icon and sets round_gray_blue, a different drawable from the
                // initial gray_round_blue.
                if (s?.toString()!!.length > 0) {
                    findViewById<ImageView>(R.id.eye_img).visibility = View.VISIBLE
                    commit_tv.background = resources.getDrawable(R.drawable.bg_round_blue)
                } else {
                    findViewById<ImageView>(R.id.eye_img).visibility = View.GONE
                    commit_tv.background = resources.getDrawable(R.drawable.round_gray_blue)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Toggles the password field between hidden and plain input
        findViewById<ImageView>(R.id.eye_img).setOnClickListener {
            if (password_et.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                password_et.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                eye_img.setImageResource(R.mipmap.icon_eye_close)
            } else {
                password_et.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                eye_img.setImageResource(R.mipmap.icon_eye_open)
            }
            // Puts the cursor back at the end of the text after the input type has changed.
            password_et.setSelection(password_et.text.toString().length)
        }

        commit_tv.setOnClickListener {
            // An empty field is ignored without any message.
            if (password_et.text.toString().length == 0) {
                return@setOnClickListener
            }
            if (password_et.text.toString().contains(" ")) {
                showMsg("密码不能包含空格")
                return@setOnClickListener
            }
            // Compares the MD5 of the new password with the hash stored under "password" and
            // rejects a match, so the current password cannot be reused.
            if (SignUtils.getMD5String(password_et.text.toString()) == SPUtils.get("password", "")) {
                showMsg("请确认新旧密码不同")
                return@setOnClickListener
            }
            setNewPhonePassword()

        }

        login_tv.setOnClickListener {
            AppManager.jumpAndFinish(LoginActivity::class.java)
        }

    }

    // Only the MD5 of the password is sent, not the plain text. The map also carries the account,
    // oemCode 9000 and a signature built from the same values, and the MD5 is computed twice from
    // the same field text.
    private fun setNewPhonePassword() {
        val map = HashMap<String, String>()
        map["phoneNo"] = accountNum
        map["oemCode"] = 9000.toString()
        map["newPassword"] = SignUtils.getMD5String(password_et.text.toString())
        // sign = md5(salt + account + md5(password) + oemCode)
        val sign: String =
            SignUtils.getMD5String("SIGN_SALT_PLACEHOLDER" + accountNum + SignUtils.getMD5String(password_et.text.toString()) + 9000)
        map["sign"] = sign
        CloudRepository.getIns().resetPhonePassword(map)
            .subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
                override fun onNext(t: BaseEntity<Any>) {
                    // Clears the stored hash, so the reuse check in the commit listener no longer
                    // has the old password to compare against.
                    SPUtils.put("password", "")
                    MyToastUtils.showImageToas(mContext.applicationContext, "设置新密码成功")
                    // Starts the login screen without finishing this activity.
                    startActivity(Intent(mContext, LoginActivity::class.java))
                }
            })
    }

    private fun setNewPassword() {
        val map = HashMap<String, String>()
        map["username"] = accountNum
        map["resetPasswordCode"] = verificationCode
        map["newPassword"] = SignUtils.getMD5String(password_et.text.toString())
        map["oemCode"] = 9000.toString()

        CloudRepository.getIns().resetPassword(map)
            .subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
                override fun onNext(t: BaseEntity<Any>) {
                    SPUtils.put("username", accountNum)
                    SPUtils.put("password", "")
                    startActivity(Intent(mContext, LoginActivity::class.java))
                }
            })
    }

}
