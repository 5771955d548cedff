/*
 * Lets the user view and edit their profile. On start it fetches the user's info through
 * CloudRepository.queryUserMsg and fills in the nickname, masked phone number and gender buttons.
 * Save checks the nickname and sends it with the gender through updateUserInfo. Both requests
 * carry the same client id, open id and access token taken from Constant. After a successful
 * update it posts on LiveEventBus and closes, so observers of that key can refresh, while a text
 * watcher warns as soon as an emoji-like character is typed.
 */
package com.melrarel.cloudhome.activity.setting

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.entity.UserInfo
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.utils.StatusBarUtil
import java.util.regex.Pattern

class AccountInfoActivity : BaseActivity() {
    override fun getlayoutId(): Int {
        return R.layout.activity_account_info
    }
    /**
     * Holds the last profile returned by queryUserInfo. It stays null until that call succeeds,
     * and while it is null setView leaves the fields untouched.
     */
    var userInfo:UserInfo?=null
    //隐藏手机号中间四位，空号码返回空串
    fun hidePhoneNum(phone: String?): String {
        // Keeps the first three characters and everything from index 7 on, so "13812345678"
        // becomes "138****5678". Null or empty input returns "".
        var result = ""
        if (phone!=null&&""!=phone) {
            val prefix = phone.substring(0, 3) //截取前三位数
            val suffix = phone.substring(7) //截取后四位数
            result = "$prefix****$suffix"
        }
        return result
    }

    /**
     * 根据正则表达式过滤emoji表情
     */
    val emoji =
        Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]")

    /**
     * 验证手机号码
     */
    fun isMobileNum(mobiles: String): Boolean {
        // Accepts exactly eleven digits starting with 13, 14, 15, 17, 18 or 19; after 15 the third
        // digit may be anything but 4. So "13812345678" passes, while "15412345678" and
        // "16012345678" fail.
        val p =
            Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$")
        val m = p.matcher(mobiles)
        return m.matches()
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = "账户信息"
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.save_bt).setOnClickListener {
            modifyUserInfo()
        }
        queryUserInfo()
        findViewById<EditText>(R.id.name_et).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Only warns and leaves the typed text as it is; modifyUserInfo repeats the same check
            // to block the save.
            override fun afterTextChanged(s: Editable?) {
                if (s!=null){
                    if (emoji.matcher(s.toString()).find()){
                        showMsg("请勿输入特殊表情符号")
                    }
                }
            }

        })
    }

    private fun modifyUserInfo(){
        val nickName = findViewById<EditText>(R.id.name_et).text.toString()
        if (nickName.isEmpty()){
            showMsg("请输入昵称")
            return
        }
        if (emoji.matcher(findViewById<EditText>(R.id.name_et).text.toString()).find()){
            showMsg("请勿输入特殊表情符号")
            return
        }
        showLoading("AccountInfoActivity")
        val hashMap = hashMapOf<String,String>()
        hashMap.put("clientId","oemkey")
        hashMap.put("openId",Constant.OPENID)
        hashMap.put("accessToken",Constant.ACCESSTOKEN)
        hashMap.put("nickname",findViewById<EditText>(R.id.name_et).text.toString())
        // A checked man button sends "1" and anything else sends "2", which matches how setView
        // reads the gender back.
        hashMap.put("gender",if (findViewById<RadioButton>(R.id.man_rb).isChecked) 1.toString() else 2.toString())
        // hideLoading runs on success, error and completion, so the loading dialog closes however
        // the request ends.
        CloudRepository.getIns().updateUserInfo(hashMap).subscribe(object :CloudObserver<BaseEntity<Any>>(baseDisposable){
            override fun onNext(t: BaseEntity<Any>) {
                hideLoading()
                // The payload is just the key name, so listeners react to the event itself, not to
                // its value.
                LiveEventBus.get<Any>("修改用户信息").post("修改用户信息")
                finish()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                hideLoading()
            }

            override fun onComplete() {
                super.onComplete()
                hideLoading()
            }
        })
    }

    private fun queryUserInfo(){
        val hashMap = hashMapOf<String,String>()
        hashMap.put("clientId","oemkey")
        hashMap.put("openId",Constant.OPENID)
        hashMap.put("accessToken",Constant.ACCESSTOKEN)
        showLoading("AccountInfoActivity")
        CloudRepository.getIns().queryUserMsg(hashMap).subscribe(object :CloudObserver<UserInfo>(baseDisposable){
            override fun onNext(t: UserInfo) {
                hideLoading()
                userInfo = t
                setView()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                hideLoading()
            }
            override fun onComplete() {
                super.onComplete()
                hideLoading()
            }
        })
    }

    private fun setView(){
        if (userInfo!=null){
            findViewById<EditText>(R.id.name_et).setText(userInfo!!.nickname)
            if (userInfo!!.nickname!=null){
                // Puts the cursor after the loaded nickname. The null check avoids reading the
                // length of a missing name.
                findViewById<EditText>(R.id.name_et).setSelection(userInfo!!.nickname.length)
            }
            findViewById<TextView>(R.id.phone_tv).text = hidePhoneNum(userInfo!!.username)
            // Only gender 2 selects the woman button; any other value selects man.
            findViewById<RadioButton>(R.id.woman_rb).setChecked(userInfo!!.gender==2)
            findViewById<RadioButton>(R.id.man_rb).setChecked(userInfo!!.gender!=2)
        }
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }
}
