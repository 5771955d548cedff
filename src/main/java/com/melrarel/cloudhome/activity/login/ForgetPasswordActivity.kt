/*
 * Runs a password-recovery screen. The phone number is checked against a local mobile-number
 * pattern, then the server confirms the account before a JPush SMSSDK code is requested. While
 * that runs, a Handler counts down on the get-code button. The next button checks the typed code
 * with SMSSDK and, on success, opens SetNewPasswordActivity with the account and code as extras.
 * The counter timeCount and the button's label are shared state: getVerificationCode reads the
 * label to tell whether a countdown is still running.
 */
package com.melrarel.cloudhome.activity.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import cn.jpush.sms.SMSSDK
import cn.jpush.sms.listener.SmscheckListener
import cn.jpush.sms.listener.SmscodeListener

import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.exception.DefaultErrorException
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.entity.VerificationAccountEntity
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.entity.login.ValidCodeEntity
import com.melrarel.cloudhome.utils.AppManager

import kotlinx.android.synthetic.main.activity_forget_password.*

class ForgetPasswordActivity : BaseActivity() {

    // Seconds left before another code may be requested; the handler lowers it once per tick and
    // sets it back to 60 when the countdown ends or the SMS request fails.
    var timeCount = 60

    override fun initView(savedInstanceState: Bundle?) {
        // Validation repeats here because the background change below only restyles the button and
        // never disables it.
        next_tv.setOnClickListener {
            if (accountEmpty()) {
                return@setOnClickListener
            }
            if (verficationEmpty()) {
                return@setOnClickListener
            }
            checkSmsCodeAsyn(verification_et.text.toString())
        }
        account_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Both watchers apply the same rule: the gray drawable while either field is
                // empty, the blue one once both hold text.
                next_tv.background = resources.getDrawable(if (accountEmpty() || verficationEmpty()) {
                    R.drawable.gray_round_blue
                } else {
                    R.drawable.bg_round_blue
                })
            }

        })
        verification_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                next_tv.background = resources.getDrawable(if (accountEmpty() || verficationEmpty()) {
                    R.drawable.gray_round_blue
                } else {
                    R.drawable.bg_round_blue
                })
            }

        })
        get_verification_tv.setOnClickListener {
            if (accountEmpty()) {
                showMsg("请输入手机号")
                return@setOnClickListener
            }
            // The number must pass the local pattern before verificationAccount makes any server
            // call.
            if (isPhone(account_et.text.toString())) {
                verificationAccount()
            } else {
                showMsg("手机号有误！")
            }
        }

        login_tv.setOnClickListener {
            AppManager.jumpAndFinish(LoginActivity::class.java)
        }
    }

    private fun verficationEmpty(): Boolean {
        return verification_et.text.toString().isEmpty()
    }

    private fun accountEmpty(): Boolean {
        return account_et.text.toString().isEmpty()
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_forget_password
    }

    private fun getVerificationCode() {
        // Countdown labels such as "59s" contain "s", so taps during a countdown are ignored; the
        // retry label has no "s" and lets the request through.
        if (get_verification_tv.text.contains("s"))
            return
        val account = account_et.text?.toString()
        if (account_et.text.toString().isEmpty()) {
            showMsg("请输入手机号")
            return
        } else if (isPhone(account_et.text.toString())) {

            getSmsCodeAsyn()
        } else {
            showMsg("手机号有误！")
            return
        }

    }


    private fun verificationAccount() {
        showLoading("ForgetPasswordActivity")
        val map = HashMap<String, String>()
        map["username"] = account_et.text.toString()
        map["oemCode"] = 9000.toString()
        CloudRepository.getIns().verificationAccount(map)
                .subscribe(object : CloudObserver<BaseEntity<VerificationAccountEntity>>(baseDisposable) {
                    override fun onNext(t: BaseEntity<VerificationAccountEntity>) {
                        hideLoading()
                        t.data.let {
                            // The SMS code is requested only when isYes() is true; otherwise the
                            // user is shown the not-registered message.
                            if (it.isYes()) {
                                getVerificationCode()
                            } else {
                                showMsg("您的手机号码未注册，请确认")
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Only this one server error code gets a message here; any other error is
                        // left to CloudObserver's own onError.
                        if (e is DefaultErrorException) {
                            if (e.errorCode == "000006") {
                                showMsg("您的手机号码未注册，请确认")

                            }
                        }

                        // hideLoading runs after the checks so the spinner closes on every error
                        // path.
                        hideLoading()
                    }
                })
    }

    fun isPhone(phone: String): Boolean {
        return isMobileNO(phone)
    }

    fun isMobileNO(mobileNums: String): Boolean {
        // Matches exactly 11 digits: a leading 1, then one of 3, 4, 5, 7, 8 or 9, then eight more
        // digits. For example, "13812345678" passes, but "12812345678" fails because 12 is not a
        // listed prefix.
        val telRegex = "^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(19[0-9]))\\d{8}$".toRegex()//正则表达式
        return if (TextUtils.isEmpty(mobileNums)) false else telRegex.matches(mobileNums)
    }
    // Message 3 is a one-second tick and message 2 ends the countdown. The no-argument Handler
    // binds to the looper of the thread that creates the activity, so the label updates run on
    // that thread.
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            //发送验证码倒计时，60秒后才能获取
            when (msg.what) {
                2 -> {  //计时结束，还原
                    removeMessages(2)
                    removeMessages(3)
                    timeCount = 60
                }

                3 -> {//计时时间表示
                    // Trace: when timeCount is 2, a tick lowers it to 1 and shows "1s". On the
                    // next tick timeCount is 1, so the label switches to the retry text and
                    // message 2 is sent one second later to restore 60.
                    if (timeCount > 1) {
                        timeCount--
                        removeMessages(3)
                        get_verification_tv.text = timeCount.toString() + "s"
                        sendMessageDelayed(obtainMessage(3), 1000)
                    } else {
                        sendMessageDelayed(obtainMessage(2), 1000)
                        get_verification_tv.text = "重新获取验证码"
                    }
                }
            }
        }
    }

    private fun getSmsCodeAsyn() {
        // The countdown is started before the SMS result arrives, so the button locks out repeat
        // taps right away.
        handler.sendMessageDelayed(handler.obtainMessage(3), 1000);
        showLoading("ForgetPasswordActivity")
        SMSSDK.getInstance().getSmsCodeAsyn(account_et.text.toString(), "", object : SmscodeListener {
            override fun getCodeSuccess(p0: String?) {
                hideLoading()
            }

            override fun getCodeFail(p0: Int, p1: String?) {
                hideLoading()
                // The reset is posted through the handler so it runs on the handler's thread.
                // Removing the pending tick stops the countdown from overwriting the retry label.
                handler.post {
                    handler.removeMessages(3)
                    timeCount = 60
                    get_verification_tv.text = "重新获取验证码"
                    showMsg("获取验证码失败")
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the queued ticks stops them from updating views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    private fun checkSmsCodeAsyn(code: String) {
        // The code is checked against the number currently in account_et, which may have been
        // edited since the code was sent.
        SMSSDK.getInstance().checkSmsCodeAsyn(account_et.text.toString(), code, object : SmscheckListener {
            override fun checkCodeSuccess(p0: String?) {
                goToSetPassword()
            }

            override fun checkCodeFail(p0: Int, p1: String?) {
                showMsg("验证码错误")
                // Both failure values from SMSSDK are logged alongside the error message.
                logUtils("校验失败----","p0--"+p0)
                logUtils("校验失败----","p1--"+p1)
            }

        })

    }

    private fun goToSetPassword() {
        // This activity is not finished, unlike the login link, which uses jumpAndFinish.
        var intent = Intent(mContext, SetNewPasswordActivity::class.java)
        intent.putExtra("account", account_et.text.toString())
        intent.putExtra("code", verification_et.text.toString())
        startActivity(intent)
    }

    private fun codeValid() {
        val map = HashMap<String, String>()
        map["code"] = verification_et.text.toString()
        map["username"] = account_et.text.toString()
        map["oemCode"] = 9000.toString()
        // Passes the same account and code extras as goToSetPassword, but only after the server's
        // codeValid response reports isYes().
        CloudRepository.getIns().codeValid(map)
                .subscribe(object : CloudObserver<ValidCodeEntity>(baseDisposable) {
                    override fun onNext(t: ValidCodeEntity) {
                        if (t.isYes()) {
                            var intent = Intent(mContext, SetNewPasswordActivity::class.java)
                            intent.putExtra("account", account_et.text.toString())
                            intent.putExtra("code", verification_et.text.toString())
                            startActivity(intent)
                        } else {
                            showMsg("验证码过期")
                        }
                    }

                })
    }

    private fun sendResetPassword() {
        val map = HashMap<String, String>()
        map["username"] = account_et.text.toString()
        map["language"] = "CHS"
        map["oemCode"] = 9000.toString()
        // Sends the username with language CHS through getVerificationCode. The message shown
        // afterwards points the user to their email for the code.
        CloudRepository.getIns().getVerificationCode(map)
                .subscribe(object : CloudObserver<BaseEntity<Any?>>(baseDisposable) {
                    override fun onNext(t: BaseEntity<Any?>) {
                        showMsg("请前往邮箱获取验证码！")
                    }

                })
    }

}
