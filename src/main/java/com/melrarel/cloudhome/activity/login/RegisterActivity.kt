/*
 * Runs the phone-number registration screen: it validates the phone, SMS code and password fields,
 * then drives a chain of asynchronous steps that ends in an account-creation request. Getting a
 * code runs the server's "already registered?" check (hasRegister), then getVerification and
 * getSmsCodeAsyn, which also starts a countdown on the handler. Submitting runs
 * verificationAccount, which verifies the SMS code with SMSSDK, and only on success calls
 * registerAccount. The handler's countdown, shared through timeCount and its pending messages 2
 * and 3, also decides whether the get-code button responds to taps.
 */
package com.melrarel.cloudhome.activity.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.jpush.sms.SMSSDK
import cn.jpush.sms.listener.SmscheckListener
import cn.jpush.sms.listener.SmscodeListener

import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.exception.DefaultErrorException
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.customs.MyToastUtils
import com.melrarel.cloudhome.entity.VerificationAccountEntity
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.entity.login.RegistContryEntity
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.SignUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.HashMap
import java.util.regex.Pattern

import kotlin.text.Regex

/**
 * 注册界面
 */

class RegisterActivity : BaseActivity() {

    /**
     * Seconds left in the resend countdown; message 2 on the handler puts it back to 60, and it
     * only goes down while message 3 ticks.
     */
    public var  timeCount=60

    /**
     * Countdown state machine on the thread that creates the activity: message 3 is a one-second
     * tick and message 2 is the reset; while either is queued, the get-code click listener returns
     * early.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                2 -> {
                    // Reset clears any tick still queued so a stale tick cannot restart the
                    // countdown after timeCount returns to 60.
                    removeMessages(2)
                    removeMessages(3)
                    timeCount = 60
                }
                3 -> {
                    // Trace from 60: the first tick shows "59s", and each following tick lowers it
                    // until "1s" is shown; the tick that finds timeCount at 1 takes the else
                    // branch instead.
                    if (timeCount > 1) {
                        timeCount--
                        removeMessages(3)
                        findViewById<TextView>(R.id.get_verification_tv).text = "${timeCount}s"
                        sendMessageDelayed(obtainMessage(3), 1000)
                    } else {
                        // The reset is delayed one second, so for that second message 2 is still
                        // pending and taps on the button are still ignored.
                        sendMessageDelayed(obtainMessage(2), 1000)
                        findViewById<TextView>(R.id.get_verification_tv).text = "重新获取验证码"
                    }
                }
            }
        }
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_register
    }

    override fun onDestroy() {
        // Clears every pending tick and reset so no callback updates views after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun initView(savedInstanceState: Bundle?) {

        // The submit button starts in its grey style; the three text watchers switch it to blue
        // only when all fields are non-empty.
        findViewById<TextView>(R.id.register_tv).background=resources.getDrawable(R.drawable.gray_round_blue)

        queryAccountCountry()

        // This combined value is the starting state the eye-icon toggle compares against; from
        // here the first tap switches to the bare password variation.
        findViewById<EditText>(R.id.password_et2).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        findViewById<ImageView>(R.id.eye_img).setImageResource(R.mipmap.icon_eye_close)
        val accountSs = SpannableString("\"服务协议\"")
        val privacySs = SpannableString("\"隐私政策\"")
        // Each string has six characters (a quote, four characters, a quote); the span 0 to 5
        // underlines the opening quote and the four characters but not the closing quote.
        accountSs.setSpan(UnderlineSpan(), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacySs.setSpan(UnderlineSpan(), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.privacy_tv).text = privacySs
        findViewById<TextView>(R.id.agree_tv).text = accountSs
        initClick()

    }


    private fun initClick() {

        findViewById<TextView>(R.id.register_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // If any of the three fields is empty the tap does nothing and shows no message;
                // otherwise checks run in order (agreement, phone present, phone format, code,
                // spaces in password, password) and the first one that fails shows its message.
                if (!isAccountEmpty() && !isVerificationEmpty() && !isPasswordEmpty()) {
                    if (findViewById<CheckBox>(R.id.agree_checkBox).isChecked) {
                        if (findViewById<EditText>(R.id.phone_num_et).text != null && !TextUtils.isEmpty(findViewById<EditText>(R.id.phone_num_et).text.toString())) {
                            if (isPhone(findViewById<EditText>(R.id.phone_num_et).text.toString())) {
                                if (findViewById<EditText>(R.id.verification_et).text.toString().isEmpty()) {
                                    showMsg("请输入验证码")
                                    return
                                }
                                // The space check comes before the emptiness check, so a password
                                // made only of spaces gets the space message.
                                if (findViewById<EditText>(R.id.password_et2).text.toString().contains(" ")) {
                                    showMsg("密码不能包含空格")
                                    return
                                }
                                if (findViewById<EditText>(R.id.password_et2).text.toString().isEmpty()) {
                                    showMsg("请输入密码")
                                    return
                                }
                                // Registration is not sent here; it runs only after SMSSDK
                                // confirms the entered code.
                                verificationAccount()
                            } else {
                                showMsg("手机号错误！")
                            }
                        } else {
                            showMsg("请输入电话号码")
                        }
                    } else {
                        showMsg("请勾选艾家使用协议隐私政策")
                    }

                }

            }
        })
        findViewById<TextView>(R.id.get_verification_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Blocks new code requests while the countdown is running or waiting for its
                // reset.
                if (handler.hasMessages(3) || handler.hasMessages(2)) {
                    return
                }
                if (findViewById<EditText>(R.id.phone_num_et).text == null || TextUtils.isEmpty(findViewById<EditText>(R.id.phone_num_et).text.toString())) {
                    showMsg("请输入电话号码")
                } else {
                    if (isPhone(findViewById<EditText>(R.id.phone_num_et).text.toString())) {
                        // Server check first; an SMS is requested only if the number is reported
                        // as not yet registered.
                        hasRegister()
                    } else {
                        showMsg("手机号有误！")
                    }
                }
            }
        })
        findViewById<EditText>(R.id.phone_num_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each of the three watchers applies the same rule, so the button colour follows
                // whichever field changed last.
                findViewById<TextView>(R.id.register_tv).background=if (isPasswordEmpty() || isAccountEmpty() || isVerificationEmpty()) {
                    resources.getDrawable(R.drawable.gray_round_blue)
                } else {
                    resources.getDrawable(R.drawable.bg_round_blue)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.verification_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.register_tv).background=if (isPasswordEmpty() || isAccountEmpty() || isVerificationEmpty()) {
                    resources.getDrawable(R.drawable.gray_round_blue)
                } else {
                    resources.getDrawable(R.drawable.bg_round_blue)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.password_et2).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.register_tv).background=if (isPasswordEmpty() || isAccountEmpty() || isVerificationEmpty()) {
                    resources.getDrawable(R.drawable.gray_round_blue)
                } else {
                    resources.getDrawable(R.drawable.bg_round_blue)
                }
                // The eye icon is shown only while the password has text.
                if (s.toString().isEmpty()) {
                    findViewById<ImageView>(R.id.eye_img).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.eye_img).visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<ImageView>(R.id.eye_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Alternates between the bare password variation (open-eye icon) and the combined
                // text-password value (closed-eye icon).
                if ((findViewById<EditText>(R.id.password_et2).inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    findViewById<EditText>(R.id.password_et2).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    findViewById<ImageView>(R.id.eye_img).setImageResource(R.mipmap.icon_eye_close)
                } else {
                    findViewById<EditText>(R.id.password_et2).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                    findViewById<ImageView>(R.id.eye_img).setImageResource(R.mipmap.icon_eye_open)
                }
                // Moves the caret back to the end of the text after the input type changes.
                findViewById<EditText>(R.id.password_et2).setSelection(findViewById<EditText>(R.id.password_et2).text.toString().length)
            }
        })
        findViewById<TextView>(R.id.login_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Returns to the previous screen rather than starting a new login screen.
                onBackPressed()
            }
        })
        findViewById<TextView>(R.id.agree_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the agreement page in UserAgreementActivity, passing its address under the
                // "urlTag" extra; the privacy link below works the same way.
                AppManager.jump(UserAgreementActivity::class.java, "urlTag", "https://web.example/html/protocol/sales.html")
            }

        })
        findViewById<TextView>(R.id.privacy_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppManager.jump(UserAgreementActivity::class.java, "urlTag", "https://web.example/html/protocol/privacy.html")
            }

        })
    }

    /**
     * These three checks read the fields directly on each call, so they always reflect the current
     * text.
     */
    private fun isAccountEmpty(): Boolean {
        return findViewById<EditText>(R.id.phone_num_et).text.toString().isEmpty()
    }

    private fun isVerificationEmpty(): Boolean {
        return findViewById<EditText>(R.id.verification_et).text.toString().isEmpty()
    }

    private fun isPasswordEmpty(): Boolean {
        return findViewById<EditText>(R.id.password_et2).text.toString().isEmpty()
    }

    private fun hasRegister() {
        // Shows the loading indicator until the server answers; each path below hides it.
        showLoading("RegisterActivity")
        val map = HashMap<String, String>()
        map.put("username", findViewById<EditText>(R.id.phone_num_et).text.toString())
        map.put("oemCode", 9000.toString())
        CloudRepository
                .getIns()
                .verificationAccount(map)
                .subscribe(object : CloudObserver<BaseEntity<VerificationAccountEntity>>(baseDisposable) {
                    override fun onNext(e: BaseEntity<VerificationAccountEntity>) {
                        hideLoading()
                        // isYes() true means the number already has an account, so the user gets a
                        // message and no SMS is sent.
                        if (e.data.isYes()) {
                            showMsg("您的手机号码已经注册，请确认")
                        } else {
                            getVerification()
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The parent observer handles the error first; the error-code branch below
                        // has no effect, and loading is hidden for every error.
                        super.onError(e)
                        if (e is DefaultErrorException) {
                            if (e.errorCode == "000006") {
                            }
                        }
                        hideLoading()
                    }
                })

    }

    private fun getVerification() {
        // Validates the phone again before sending, so an empty or malformed number only shows a
        // prompt.
        if (findViewById<EditText>(R.id.phone_num_et).text == null || TextUtils.isEmpty(findViewById<EditText>(R.id.phone_num_et).text.toString())) {
            showMsg("请输入电话号码")
        } else {
            when {
                isPhone(findViewById<EditText>(R.id.phone_num_et).text.toString()) -> {
                    getSmsCodeAsyn()
                }
                else -> {
                    showMsg("请输入电话号码")
                }
            }
        }
    }

    private fun getSmsCodeAsyn() {
        showLoading("RegisterActivity")
        // The countdown starts as soon as the request is made, before the SDK replies, which also
        // blocks repeat taps during the call.
        handler.sendMessageDelayed(handler.obtainMessage(3), 1000)
        SMSSDK.getInstance().getSmsCodeAsyn(findViewById<EditText>(R.id.phone_num_et).text.toString(), "", object : SmscodeListener {
            override fun getCodeFail(code: Int, msg: String?) {
                hideLoading()
                // On failure the pending tick is removed and reset message 2 is sent at once, so
                // timeCount returns to 60 and the button accepts taps again.
                handler.removeMessages(3)
                handler.sendEmptyMessage(2)
                findViewById<TextView>(R.id.get_verification_tv).text = "重新获取验证码"
                showMsg("验证码发送失败")
            }

            override fun getCodeSuccess(msg: String?) {
                hideLoading()
            }

        })

    }


    private fun checkSmsCodeAsyn(msg: String) {
        // Checks the code against the number currently in the phone field, so changing the number
        // after requesting a code is checked against the new number.
        SMSSDK.getInstance().checkSmsCodeAsyn(findViewById<EditText>(R.id.phone_num_et).text.toString(), msg, object : SmscheckListener {
            override fun checkCodeSuccess(p0: String?) {
                // Account creation runs only from this success callback.
                registerAccount()
            }

            override fun checkCodeFail(p0: Int, p1: String?) {
                showMsg("验证码错误")
                // The failure code and message are only logged; the user sees the generic
                // wrong-code message.
                logUtils("校验失败----", "p0--" + p0)
                logUtils("校验失败----", "p1--" + p1)
            }


        })

    }

    private fun queryAccountCountry() {
        CloudRepository.getIns().queryAccountCountry().subscribe(object : CloudObserver<List<RegistContryEntity>>(baseDisposable) {
            override fun onNext(e: List<RegistContryEntity>) {
            }
        })
    }

    private fun verificationAccount() {
        checkSmsCodeAsyn(findViewById<EditText>(R.id.verification_et).text.toString())
    }

    private fun registerAccount() {
        val map = HashMap<String, String>()
        map.put("username", findViewById<EditText>(R.id.phone_num_et).text.toString())
        // The password is sent only after passing through SignUtils.getMD5String, never as
        // entered.
        map.put("password", SignUtils.getMD5String(findViewById<EditText>(R.id.password_et2).text.toString()))
        // The remaining entries are fixed values sent with every registration.
        map.put("country", "CN")
        map.put("language", "CHS")
        map.put("accessType", "2")
        map.put("oemCode", 9000.toString())
        map.put("needActive", "0")
        map.put("isNewAppRegister","1")

        CloudRepository.getIns()
                .registerAccount(map)
                .subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (e is DefaultErrorException) {
                            // Only this error code gets its own "account exists" message; other
                            // errors are left to CloudObserver's handling.
                            if (e.errorCode == "020081") {
                                showMsg("该账号已存在")
                            }
                        }
                    }

                    override fun onNext(e: BaseEntity<Any>) {
                        // On success a toast is shown and the login screen is started; this
                        // activity is not finished here.
                        MyToastUtils.showImageToas(mContext.applicationContext, resources.getString(R.string.register_success))
                        startActivity(Intent(mContext,LoginActivity::class.java))
                    }

                })
    }

    fun postMail() {
        val map = HashMap<String, String>()
        map["username"] = findViewById<EditText>(R.id.phone_num_et).text.toString()
        map.put("language", "CHS")
        map.put("oemCode", 9000.toString())
        // Uses a plain Observer whose callbacks are all empty, so the response and any error are
        // ignored.
        CloudRepository.getIns().getVerificationCode(map).subscribe(object : Observer<BaseEntity<Any>> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: BaseEntity<Any>) {}


            override fun onError(t: Throwable) {

            }

        })
    }

    /**
     * 验证邮箱格式是否正确
     */
    fun isEmail(email: String): Boolean {
        val emailPatter = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"
        val p = Pattern.compile(emailPatter)
        return p.matcher(email).matches()
    }

    fun isPhone(phone: String): Boolean {
        // Only mainland-style mobile numbers are accepted, with no country code or separators.
        return isMobileNO(phone)
    }

    fun isMobileNO(mobileNums: String): Boolean {
        // 11 位手机号：13/14/15/17/18/19 开头
        val telRegex = Regex("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(19[0-9]))\\d{8}$")
        // Empty input returns false before the pattern runs; "13812345678" matches, while
        // "1381234567" (ten digits) and "16812345678" (prefix 16) do not.
        if (TextUtils.isEmpty(mobileNums)) return false
        else return mobileNums.matches(telRegex)
    }
}
