/*
 * Hosts the app settings screen, with a title, a back arrow and rows that each open another
 * settings activity through AppManager. The logout button asks for confirmation in a TipsDialog.
 * On confirm, it sends a push-unbind request, clears the stored credentials, the message id and
 * the saved alarms, and shuts down the cached camera and NVR objects. It then jumps to
 * LoginActivity and calls AppManager.finishExcept with that class. The status bar colour is set to
 * white in beforeInitView.
 */
package com.melrarel.cloudhome.activity.setting

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.model.IvyNVR
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.login.LoginActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.customs.LinearArrowView
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.DaoManager
import com.melrarel.cloudhome.utils.SPUtils
import com.melrarel.cloudhome.utils.SignUtils
import com.melrarel.cloudhome.utils.StatusBarUtil

import java.util.HashMap

class AppSettingActivity : BaseActivity() {

    override fun getlayoutId(): Int {
        return R.layout.activity_app_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        val title: TextView = findViewById(R.id.title_tv)//标题
        title.text = "APP设置"
        initClick()
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.back_img).setOnClickListener { onBackPressed() }
        findViewById<LinearArrowView>(R.id.account_lv).setOnClickListener { AppManager.jump(AccountInfoActivity::class.java) }
        findViewById<LinearArrowView>(R.id.update_password_lv).setOnClickListener { AppManager.jump(UpdateAppPasswordActivity::class.java) }
        findViewById<LinearArrowView>(R.id.about_us_lv).setOnClickListener { AppManager.jump(AboutUsActivity::class.java) }
        findViewById<RelativeLayout>(R.id.unRegister_rl).setOnClickListener { AppManager.jump(UnsubscribeActivity::class.java) }
        findViewById<Button>(R.id.logout_bt).setOnClickListener {
            val dialog = TipsDialog(mContext)
            dialog.setContent("确定退出账户？")
            dialog.setDialogClick(object : TipsDialog.DialogClick {
                override fun confirmClick() {
                    // Hides the logout button as soon as the user confirms, so it cannot be tapped
                    // a second time while logout runs.
                    findViewById<Button>(R.id.logout_bt).visibility = View.GONE
                    // The unbind request reads the server tag and the push registration ID, not
                    // the stored username, so clearing credentials afterwards does not change what
                    // it sends.
                    unRegisterJpush()
                    // Username and password are overwritten with empty strings, while msgId is
                    // removed outright.
                    SPUtils.put("username", "")
                    SPUtils.put("password", "")
                    SPUtils.remove("msgId")
                    DaoManager.getInstance().daoSession.alarmBeanDao.deleteAll()
                    if (MyApplication.getInstance().cache.values != null) {
                        // Each cached object is shut down by its type: cameras log out, NVRs are
                        // destroyed, and any other object is left untouched.
                        for (obj in MyApplication.getInstance().cache.values) {
                            if (obj is IvyCamera) {
                                obj.logout()
                            } else if (obj is IvyNVR) {
                                obj.destroy()
                            }
                        }
                        MyApplication.getInstance().onTerminate()
                    }
                    // Opens LoginActivity and finishes this screen, then passes LoginActivity to
                    // finishExcept so that class is spared.
                    AppManager.jumpAndFinish(LoginActivity::class.java)
                    AppManager.finishExcept(LoginActivity::class.java)
                }

                // Cancel does nothing here.
                override fun cancleClick() {
                }
            })
            dialog.show()
            dialog.showTitle(true)
        }
        findViewById<LinearArrowView>(R.id.message_rl_lv).setOnClickListener { AppManager.jump(PushConfigActivity::class.java) }
    }

    /**
     * 退出登录，解绑推送
     */
    internal fun unRegisterJpush() {
        // The userTag falls back to an empty string when BASE_SERVER is null. The appToken is the
        // push registration ID.
        val map = HashMap<String, String>()
        map["userTag"] = MyApplication.BASE_SERVER?.tag ?: ""
        map["appToken"] = JPushInterface.getRegistrationID(mContext)
        //secret + user tag + appToken
        map["sign"] = SignUtils.getMD5String("PUSH_SIGN_SECRET" + (MyApplication.BASE_SERVER?.tag ?: "") + JPushInterface.getRegistrationID(mContext))
        // The sign is an MD5 of the fixed prefix, then the tag, then the registration ID, in that
        // order. The subscription is tied to baseDisposable.
        CloudRepository.getIns().loginOutJpush(map)
            .subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
                // Nothing is done with the reply, and confirmClick carries on with logout without
                // waiting for this request.
                override fun onNext(baseEntity: BaseEntity<Any>) {
                }
            })
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }
}
