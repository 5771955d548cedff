/*
 * Deletes the signed-in account after an SMS code check. initView wires the controls and calls
 * queryUserInfo, which stores the UserInfo whose username is the phone number for both SMS calls.
 * Tapping verification_tv requests a code and starts a countdown driven by the handler, which
 * shares countDownNum with the click guard. Deleting needs agreeTags from the tips dialog plus an
 * entered code. The chain then runs checkSmsCodeAsyn, checkService and deleteAccount, which wipes
 * local login data and returns to the login screen.
 */
package com.melrarel.cloudhome.activity.setting

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher

import cn.jpush.sms.SMSSDK
import cn.jpush.sms.listener.SmscheckListener
import cn.jpush.sms.listener.SmscodeListener

import com.dordato.ipclibrary.model.IvyCamera
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.login.LoginActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.customs.MyToastUtils
import com.melrarel.cloudhome.db.DaoSession
import com.melrarel.cloudhome.dialog.OnServiceDialog
import com.melrarel.cloudhome.dialog.UnSubScribeDialog
import com.melrarel.cloudhome.entity.UnSubscribeEntity
import com.melrarel.cloudhome.entity.UserInfo
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.DaoManager
import com.melrarel.cloudhome.utils.SPUtils
import com.melrarel.cloudhome.utils.StatusBarUtil

import io.reactivex.disposables.Disposable

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_unsubscribe.*

class UnsubscribeActivity :BaseActivity(){
    // Only confirming UnSubScribeDialog sets this to true, and nothing resets it, so the delete
    // button stays inert until the user has accepted the tips once.
    var agreeTags = false
    private var mk: OnServiceDialog? = null
    private var userInfo: UserInfo? = null
    // Message 3 is one countdown tick per second. Message 2 restores the idle state: it sets
    // countDownNum back to 60, puts the resend label back and drops any pending ticks.
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                2->{
                    countDownNum =60
                    verification_tv.text ="重新获取验证码"
                    removeMessages(3)
                    removeMessages(2)
                }
                3->{
                    // Trace from 60: each tick counts down and shows 59s, 58s and so on down to
                    // 1s. When countDownNum is 1 it is no longer decremented, and message 2 is
                    // queued one second later, so the full cycle takes about a minute.
                    if (countDownNum>1){
                        countDownNum--
                        verification_tv.text =countDownNum.toString()+"s"
                        sendEmptyMessageDelayed(3,1000)
                    }else{
                        sendEmptyMessageDelayed(2, 1000)
                    }
                }
            }
        }
    }
    // The value 60 marks "no countdown running", and the verification_tv click guard depends on
    // it.
    var countDownNum=60

    override fun getlayoutId(): Int {
        return R.layout.activity_unsubscribe
    }

    // This needs userInfo from queryUserInfo and fails with a message if that request has not
    // returned yet.
    private fun getSmsCodeAsyn() {
        if (userInfo == null) {
            showMsg("获取账号失败");
            return;
        }
        showLoading("UnsubscribeActivity")
        // The countdown starts at once and is reset if the code request later fails.
        handler.sendMessageDelayed(handler.obtainMessage(3), 1000);
        SMSSDK.getInstance().getSmsCodeAsyn(userInfo?.username,"", object : SmscodeListener {
            override fun getCodeFail(code: Int, msg: String) {
                hideLoading()
                // The pending tick is dropped and message 2 is sent at once, so the label and
                // counter reset and the user can request again.
                handler.removeMessages(3)
                handler.sendEmptyMessage(2)
                showMsg("获取验证码失败")
            }

            override fun getCodeSuccess(msg: String) {
                hideLoading()
            }
        })
    }

    // Only a successful check moves on, to checkService. A failed check shows an error and logs
    // the SDK's code and text, leaving the screen unchanged.
    private fun checkSmsCodeAsyn(msg: String) {
        if (userInfo == null) {
            showMsg("获取账号失败");
            return;
        }
        SMSSDK.getInstance().checkSmsCodeAsyn(userInfo?.username, msg,object : SmscheckListener{
            override fun checkCodeSuccess(msg: String?) {
                checkService()
            }

            override fun checkCodeFail(p0: Int, p1: String?) {
                showMsg("验证码错误")
                logUtils("校验失败----","p0--$p0")
                logUtils("校验失败----","p1--$p1")
            }

        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        title_tv.text="注销账号"
        back_img.setOnClickListener {onBackPressed()}
        // Deletion starts only when agreeTags is set, the label reads "确认注销" and the code field is
        // not blank. The "返回" branch is checked separately and does not depend on agreeTags.
        unRegister_tv.setOnClickListener {
            if (agreeTags){
                if (unRegister_tv.text.toString() == "确认注销") {
                    val trim = verification_et.text.toString()
                    if (trim.isNotEmpty()) {
                        checkSmsCodeAsyn(verification_et.text.toString())
                    }
                }
            }
            if(unRegister_tv.text.toString() == "返回"){
                onBackPressed()
            }
        }
        tips_tv.setOnClickListener {
            with(UnSubScribeDialog(mContext)){
                setDialogClick(object :UnSubScribeDialog.DialogClick{
                    override fun cancleClick() {
                    }
                    override fun confirmClick() {
                        agreeTags = true
                        // This uses the same rule as afterTextChanged, so the button turns blue
                        // only if a code has already been typed when the tips are accepted.
                        this@UnsubscribeActivity.unRegister_tv.background = if(this@UnsubscribeActivity.verification_et.text.toString().isEmpty()) resources.getDrawable(R.drawable.gray_round_blue) else resources.getDrawable(R.drawable.bg_round_blue)
                    }

                })
                show()
            }
        }
        verification_tv.setOnClickListener {
            // A countdown label such as "42s" contains "s", and countDownNum differs from 60 while
            // counting. Either one blocks a second request during the countdown.
            if (!verification_tv.text.toString().contains("s")&&countDownNum==60){
                getSmsCodeAsyn()
            }
        }
        verification_et.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // The blue background means both conditions hold: a non-empty code and accepted
                // tips.
                unRegister_tv.background=if (p0.toString().isNotEmpty() and agreeTags) resources.getDrawable(R.drawable.bg_round_blue) else resources.getDrawable(R.drawable.gray_round_blue)
            }

        })
        queryUserInfo()
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE,0)
    }

    fun showOnServiceDialog(){
        if(mk==null){
            mk = OnServiceDialog(mContext)
            mk?.setDialogClick(object :OnServiceDialog.DialogClick{
                override fun confirmClick() {
                    finish()
                }

                override fun cancleClick() {
                }
            })
        }
        mk?.show()
    }
    fun checkService(){
        //检查是否还有服务，没有则直接注销，有则弹出提示
        val map = HashMap<String, String>()
        map["clientId"] = "oemkey"
        map["openId"] =Constant.OPENID
        map["accessToken"] = Constant.ACCESSTOKEN
        // The loading indicator is shown when the subscription starts. It is hidden on either
        // outcome, and an empty result list counts as no active services.
        CloudRepository.getIns().checkService(map).subscribe(object : CloudObserver<ArrayList<UnSubscribeEntity>>(baseDisposable) {
            override fun onNext(t: ArrayList<UnSubscribeEntity>) {
                hideLoading()
                if(t.isEmpty()){
                    deleteAccount()
                }else{
                    showOnServiceDialog()
                }
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                showLoading("UnsubscribeActivity")
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                hideLoading()
            }
        })
    }
    // Sends the same credentials as the other requests, with delay and recall both set to "0". The
    // local cleanup happens only in onNext, so a failed request leaves stored data untouched.
    fun deleteAccount() {
        val map = HashMap<String, String>()
        map["clientId"] = "oemkey"
        map["openId"] =Constant.OPENID
        map["accessToken"] = Constant.ACCESSTOKEN
        map["delay"] = 0.toString()
        map["recall"] = 0.toString()
        CloudRepository.getIns().deleteAccount(map).subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
            override fun onNext(t: BaseEntity<Any>) {
                hideLoading()
                MyToastUtils.showImageToas(mContext,"注销成功")
                // The saved username and password are overwritten with empty strings, msgId is
                // removed and every stored alarm row is deleted.
                SPUtils.put("username", "")
                SPUtils.put("password", "")
                SPUtils.remove("msgId")
                val daoSession: DaoSession = DaoManager.getInstance().daoSession
                daoSession.alarmBeanDao.deleteAll()
                if (MyApplication.getInstance().cache.values != null) {
                    // Each cached IvyCamera is logged out before the application's onTerminate is
                    // called.
                    for (c in MyApplication.getInstance().cache.values) {
                        if (c is IvyCamera) {
                            c.logout()
                        }
                    }
                    MyApplication.getInstance().onTerminate()
                }
                // LoginActivity is opened first, and then the other activities are finished while
                // LoginActivity is excluded.
                AppManager.jumpAndFinish(LoginActivity::class.java)
                AppManager.finishExcept(LoginActivity::class.java)
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                showLoading("UnsubscribeActivity")
            }
            override fun onError(e: Throwable) {
                super.onError(e)
                hideLoading(); showMsg("注销失败")
            }
        })
    }

    // Keeps the first three characters and everything from index 7 on, for example "13812345678"
    // becomes "138****5678". A null or empty input returns an empty string.
    fun hidePhoneNum(phone:String?):String{
        var p:String=""
        if (phone.isNullOrEmpty()){
            return p
        }
        val s1 = phone.substring(0, 3)
        val s2 = phone.substring(7)
        p = "$s1****$s2"
        return p
    }

    fun isMobileNum(mobiles: String): Boolean {
        // Matches 11-digit numbers starting 13, 14, 17, 18 or 19, or 15 followed by any digit
        // except 4. For example, "15412345678" fails and "15512345678" passes.
        val p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$")
        val m = p.matcher(mobiles)
        return m.matches()
    }

    // The result fills userInfo and shows the masked phone number. Until it arrives, both SMS
    // calls stop with "获取账号失败".
    private fun queryUserInfo() {
        val map = HashMap<String, String>()
        map["clientId"] = "oemkey"
        map["openId"] =Constant.OPENID
        map["accessToken"] = Constant.ACCESSTOKEN
        CloudRepository.getIns().queryUserMsg(map).subscribe(object : CloudObserver<UserInfo>(baseDisposable){
            override fun onNext(t: UserInfo) {
                userInfo = t
                phone_tv.text = hidePhoneNum(t.username)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This clears pending countdown messages so the handler does not update views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

}
