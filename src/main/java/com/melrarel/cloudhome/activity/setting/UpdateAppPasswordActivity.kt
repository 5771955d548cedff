/*
 * Lets the user set a new password. Two text watchers keep the save button's background in step
 * with whether both fields hold text. Tapping save runs a chain of checks: first spaces, then in
 * checkData emptiness and equality. Only after all of them pass does setNewPhonePassword build a
 * signed request from the stored username and the hashed new password. On success it blanks the
 * saved credentials and moves to the login screen.
 */
package com.melrarel.cloudhome.activity.setting

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.login.LoginActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.customs.MyToastUtils
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.SPUtils
import com.melrarel.cloudhome.utils.SignUtils
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_update_app_password.*

class UpdateAppPasswordActivity : BaseActivity() {

    override fun getlayoutId(): Int {
        return R.layout.activity_update_app_password
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun initView(savedInstanceState: Bundle?) {
        title_tv.text = "修改密码"
        back_img.setOnClickListener { onBackPressed() }
        // Both watchers apply the same rule, so the button turns blue only when both fields are
        // non-empty, whichever field changed last.
        confirm_password_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                save_tv.background = resources.getDrawable(
                    if (confirm_password_et.text.toString().isNotEmpty() &&
                        new_password_et.text.toString().isNotEmpty()
                    ) R.drawable.bg_round_blue else R.drawable.gray_round_blue
                )
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        new_password_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                save_tv.background = resources.getDrawable(
                    if (confirm_password_et.text.toString().isNotEmpty() &&
                        new_password_et.text.toString().isNotEmpty()
                    ) R.drawable.bg_round_blue else R.drawable.gray_round_blue
                )
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        // The keyboard is hidden on every tap, but nothing else happens while either field is
        // empty. The confirm field is checked for spaces before the new one, so the user sees one
        // message at a time.
        save_tv.setOnClickListener {
            hideSoftInput()
            if (confirm_password_et.text.toString().isNotEmpty() &&
                new_password_et.text.toString().isNotEmpty()
            ) {
                if (confirm_password_et.text.toString().contains(" ")) showMsg("确认密码不能包含空格")
                else if (new_password_et.text.toString().contains(" ")) showMsg("新密码不能包含空格")
                else {
                    checkData()
                }
            }
        }
    }

    private fun checkData() {
        // Each branch shows one message and stops. With "abc" and "abd", both fields are filled,
        // so only the mismatch message appears and no request is sent.
        if (new_password_et.text.isNullOrEmpty()) showMsg("请输入新密码")
        else if (confirm_password_et.text.isNullOrEmpty()) showMsg("请确认新密码")
        else if (confirm_password_et.text.toString() != new_password_et.text.toString()) showMsg("请确认两次密码输入一致")
        else setNewPhonePassword()
    }

    private fun setNewPhonePassword() {
        var username: String = SPUtils.get("username", "") as String
        val map = HashMap<String, String>()
        // The stored username is sent as the phone number. It is an empty string if nothing is
        // saved.
        map["phoneNo"] = SPUtils.get("username", "") as String
        map["oemCode"] = 9000.toString()
        // Only the MD5 digest of the new password goes into the request, not the typed text.
        map["newPassword"] = SignUtils.getMD5String(new_password_et.text.toString())
        // The sign is the MD5 of a fixed prefix, the username, the password digest and "9000",
        // joined in that order. "9000" is the same value as oemCode, so changing either field
        // means changing the sign to match.
        map["sign"] = SignUtils.getMD5String(
            "YOUR_SIGN_SALT" + username + SignUtils.getMD5String(
                new_password_et.text.toString()
            ) + "9000"
        )
        CloudRepository
            .getIns()
            .resetPhonePassword(map)
            .subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
                // Runs only when the request succeeds. Saved password and username are blanked
                // first, so the old credentials are not left stored after the change.
                override fun onNext(baseEntity: BaseEntity<Any>) {
                    // 清除用户名和密码，退到登录界面
                    SPUtils.put("password", "")
                    SPUtils.put("username", "")
                    MyToastUtils.showImageToas(
                        mContext.applicationContext,
                        "设置新密码成功"
                    )
                    AppManager.jumpAndFinish(LoginActivity::class.java)
                    AppManager.finishExcept(LoginActivity::class.java)
                }
            })
    }
}
