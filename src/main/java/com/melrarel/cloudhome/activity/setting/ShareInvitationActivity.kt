/*
 * Runs the screen for sharing one device with another user, chosen by a number and given a
 * nickname, a share period picked from six mutually exclusive check boxes, and two permission
 * switches. The listeners in initClick keep at most one period box checked and re-tint the share
 * button whenever a box, the name field or the number field changes. The button turns blue only
 * when all three inputs are filled. A share tap checks the same three inputs again, then
 * commitShareData posts a form to CloudRepository.shareUser and closes the screen with RESULT_OK
 * once the call succeeds.
 */
package com.melrarel.cloudhome.activity.setting

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.suke.widget.SwitchButton
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.exception.DefaultErrorException
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.dialog.CameraSupportTipsDialog
import com.melrarel.cloudhome.entity.SharedPermissionEntity
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.utils.AntiShake
import com.melrarel.cloudhome.utils.CloudToastUtils

import io.reactivex.disposables.Disposable

class ShareInvitationActivity : BaseActivity(){
    /**
     * Set once in initView from the launching intent and read again only when the request is
     * built, where its macAddr identifies the shared device.
     */
    lateinit var dev : DeviceEntity
    /**
     * Kept in step with the alarm switch by its listener, though commitShareData reads the switch
     * itself instead.
     */
    private var alarmCheck : Boolean = false
    private var controlCheck : Boolean = false
    /**
     * Built once in initView and reused on every help tap, so the isShowing check can stop a
     * second show.
     */
    var tipsDialog : CameraSupportTipsDialog ?= null

    override fun getlayoutId(): Int = R.layout.activity_share_invitation

    override fun initView(savedInstanceState: Bundle?) {
        // The intent must carry a DeviceEntity under "device"; a missing or other-typed extra
        // makes this cast throw and the screen fails to open.
        dev = intent.getSerializableExtra("device") as DeviceEntity
        findViewById<TextView>(R.id.title_tv).text = "邀请分享"
        tipsDialog = CameraSupportTipsDialog(mContext)

        initClick()
    }

    private fun initClick(){
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.help_img).setOnClickListener {
            // When AntiShake.check reports true for this view's id, the tap is dropped; otherwise
            // the dialog is shown only if it is not already up.
            if(AntiShake.check(findViewById<ImageView>(R.id.help_img).id)){
                return@setOnClickListener
            }else{
                if(tipsDialog!!.isShowing){
                    return@setOnClickListener
                }else{
                    tipsDialog?.show()
                }
            }
        }

        // All six period boxes share this pattern. Checking one clears the other five, and the
        // clearing fires their own listeners with false, which re-tint the button. Unchecking one
        // re-tints the button directly, since no period may now be chosen.
        findViewById<CheckBox>(R.id.r0).setOnCheckedChangeListener { compoundButton, b -> //3天
            if(!b){
                dealCommitColor()
            }else{
                setNoCheckedExcept(findViewById(R.id.r0))
            }
        }
        findViewById<CheckBox>(R.id.r1).setOnCheckedChangeListener { compoundButton, b -> //7天
            if(!b){
                dealCommitColor()
            }else{
                setNoCheckedExcept(findViewById(R.id.r1))
            }
        }
        findViewById<CheckBox>(R.id.r2).setOnCheckedChangeListener { compoundButton, b -> //30天
            if(!b){
                dealCommitColor()
            }else{
                setNoCheckedExcept(findViewById(R.id.r2))
            }
        }
        findViewById<CheckBox>(R.id.r3).setOnCheckedChangeListener { compoundButton, b -> //90天
            if(!b){
                dealCommitColor()
            }else{
                setNoCheckedExcept(findViewById(R.id.r3))
            }
        }
        findViewById<CheckBox>(R.id.r4).setOnCheckedChangeListener { compoundButton, b -> //180天
            if(!b){
                dealCommitColor()
            }else{
                setNoCheckedExcept(findViewById(R.id.r4))
            }
        }
        findViewById<CheckBox>(R.id.r5).setOnCheckedChangeListener { compoundButton, b -> // 永久
            if(!b){
                dealCommitColor()
            }else{
                setNoCheckedExcept(findViewById(R.id.r5))
            }
        }
        /***
         * 提交数据并关闭当前页面
         */
        findViewById<TextView>(R.id.share_tv).setOnClickListener {
            // The blue or grey background is only a hint, so the button stays clickable; these
            // checks are what actually block an incomplete submission.
            if(checkAllCheckBox() == -1)return@setOnClickListener
            if (findViewById<EditText>(R.id.name_et).text.toString().isEmpty()) return@setOnClickListener
            if (findViewById<EditText>(R.id.number_et).text.toString().isEmpty()) return@setOnClickListener
            commitShareData()
        }

        checkAllCheckBox()
        // Name field watcher: the button goes blue only if the name is non-empty, a period box is
        // checked and the number field is non-empty. The number watcher below mirrors it with the
        // two fields swapped.
        findViewById<EditText>(R.id.name_et).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()){
                    findViewById<TextView>(R.id.share_tv).background = resources.getDrawable(R.drawable.gray_round_blue)
                }else{
                    if (checkAllCheckBox() == -1){
                        findViewById<TextView>(R.id.share_tv).background = resources.getDrawable(R.drawable.gray_round_blue)
                    }else{
                        if (findViewById<EditText>(R.id.number_et).text.toString().isEmpty()){
                            findViewById<TextView>(R.id.share_tv).background = resources.getDrawable(R.drawable.gray_round_blue)
                        }else{
                            findViewById<TextView>(R.id.share_tv).background = resources.getDrawable(R.drawable.bg_round_blue)
                        }
                    }
                }
            }
        })
        // Caps the nickname at 8 characters in total and shows a toast when input would pass the
        // cap. An empty source, as on deletion, passes through unchanged.
        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            return@InputFilter if (source.isNullOrEmpty()) {
                ""
            }else{
                var filterStr = source
                val canWriteSize: Int
                // Counts the characters that stay in the field after the replaced range dend -
                // dstart is removed. Example: dest "abcdef" with nothing selected gives 6; typing
                // or pasting "xyz" makes tempSize 9, so canWriteSize is 2 and only "xy" is kept.
                val length: Int = (dest?.length ?: 0) - (dend - dstart)
                val tempSize = length + source.length
                if (tempSize > 8) {
                    CloudToastUtils.show("昵称最多输入8个字符")
                    canWriteSize = 8 - length
                    // Once dest, less the replaced range, already holds 8 or more characters, the
                    // whole input is rejected.
                    filterStr = if (length < 8) source.subSequence(0, canWriteSize) else ""
                }
                filterStr
            }
        }
        // Assigning a new array replaces every filter the field already had, including a length
        // limit set in the layout.
        findViewById<EditText>(R.id.name_et).filters = arrayOf(filter)
        findViewById<EditText>(R.id.number_et).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()){
                    findViewById<TextView>(R.id.share_tv).background = resources.getDrawable(R.drawable.gray_round_blue)
                }else{
                    if (checkAllCheckBox() == -1){
                        findViewById<TextView>(R.id.share_tv).background = resources.getDrawable(R.drawable.gray_round_blue)
                    }else{
                        if (findViewById<EditText>(R.id.name_et).text.toString().isEmpty()){
                            findViewById<TextView>(R.id.share_tv).background = resources.getDrawable(R.drawable.gray_round_blue)
                        }else{
                            findViewById<TextView>(R.id.share_tv).background = resources.getDrawable(R.drawable.bg_round_blue)
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // The switch listeners only mirror state into the fields; the request later reads
        // isChecked from the switches directly.
        findViewById<SwitchButton>(R.id.alarm_switch).setOnCheckedChangeListener { view, isChecked ->
            setAlarmCheck(isChecked)

        }
        findViewById<SwitchButton>(R.id.control_switch).setOnCheckedChangeListener { view, isChecked ->
            setControlCheck(isChecked)
        }
    }

    /**
     * 让选中的checkBox，其他的都不选中
     * @param v checkBox
     */
    private fun setNoCheckedExcept(v:CheckBox){
        // Matches the passed box against each looked-up view and unchecks the other five. A box
        // that is already unchecked does not fire its listener again, so this cannot recurse.
        when(v){
            findViewById<CheckBox>(R.id.r0) -> {
                findViewById<CheckBox>(R.id.r1).isChecked = false
                findViewById<CheckBox>(R.id.r2).isChecked = false
                findViewById<CheckBox>(R.id.r3).isChecked = false
                findViewById<CheckBox>(R.id.r4).isChecked = false
                findViewById<CheckBox>(R.id.r5).isChecked = false
            }
            findViewById<CheckBox>(R.id.r1) -> {
                findViewById<CheckBox>(R.id.r0).isChecked = false
                findViewById<CheckBox>(R.id.r2).isChecked = false
                findViewById<CheckBox>(R.id.r3).isChecked = false
                findViewById<CheckBox>(R.id.r4).isChecked = false
                findViewById<CheckBox>(R.id.r5).isChecked = false
            }
            findViewById<CheckBox>(R.id.r2) -> {
                findViewById<CheckBox>(R.id.r1).isChecked = false
                findViewById<CheckBox>(R.id.r0).isChecked = false
                findViewById<CheckBox>(R.id.r3).isChecked = false
                findViewById<CheckBox>(R.id.r4).isChecked = false
                findViewById<CheckBox>(R.id.r5).isChecked = false
            }
            findViewById<CheckBox>(R.id.r3) -> {
                findViewById<CheckBox>(R.id.r1).isChecked = false
                findViewById<CheckBox>(R.id.r2).isChecked = false
                findViewById<CheckBox>(R.id.r0).isChecked = false
                findViewById<CheckBox>(R.id.r4).isChecked = false
                findViewById<CheckBox>(R.id.r5).isChecked = false
            }
            findViewById<CheckBox>(R.id.r4) -> {
                findViewById<CheckBox>(R.id.r1).isChecked = false
                findViewById<CheckBox>(R.id.r2).isChecked = false
                findViewById<CheckBox>(R.id.r3).isChecked = false
                findViewById<CheckBox>(R.id.r0).isChecked = false
                findViewById<CheckBox>(R.id.r5).isChecked = false
            }
            findViewById<CheckBox>(R.id.r5) -> {
                findViewById<CheckBox>(R.id.r1).isChecked = false
                findViewById<CheckBox>(R.id.r2).isChecked = false
                findViewById<CheckBox>(R.id.r3).isChecked = false
                findViewById<CheckBox>(R.id.r4).isChecked = false
                findViewById<CheckBox>(R.id.r0).isChecked = false
            }
        }
        // A period box is known to be checked here, so only the two text fields decide the button
        // tint.
        if (findViewById<EditText>(R.id.name_et).text.toString().isEmpty()){
            findViewById<TextView>(R.id.share_tv).background = resources.getDrawable(R.drawable.gray_round_blue)
        }else{
            if (findViewById<EditText>(R.id.number_et).text.toString().isEmpty()){
                findViewById<TextView>(R.id.share_tv).background = resources.getDrawable(R.drawable.gray_round_blue)
            }else{
                findViewById<TextView>(R.id.share_tv).background = resources.getDrawable(R.drawable.bg_round_blue)
            }
        }
    }

    /**
     * Re-tints the share button after a box is unchecked: grey if no period is chosen, or if the
     * name or number field is empty, and blue only when all three are present.
     */
    private fun dealCommitColor(){
        if (checkAllCheckBox() == -1){
            findViewById<TextView>(R.id.share_tv).background = resources.getDrawable(R.drawable.gray_round_blue)
        }else{
            if (findViewById<EditText>(R.id.name_et).text.toString().isEmpty()){
                findViewById<TextView>(R.id.share_tv).background = resources.getDrawable(R.drawable.gray_round_blue)
            }else{
                if (findViewById<EditText>(R.id.number_et).text.toString().isEmpty()){
                    findViewById<TextView>(R.id.share_tv).background = resources.getDrawable(R.drawable.gray_round_blue)
                }else{
                    findViewById<TextView>(R.id.share_tv).background = resources.getDrawable(R.drawable.bg_round_blue)
                }
            }
        }

    }

    /**
     * Returns the view id of the first checked box from r0 to r5, or -1 when none is checked.
     * Callers only compare the result with -1, so the id serves as an "any checked" flag.
     */
    private fun checkAllCheckBox(): Int {
        var r : Int = if (findViewById<CheckBox>(R.id.r0).isChecked){
            findViewById<CheckBox>(R.id.r0).id
        }else if (findViewById<CheckBox>(R.id.r1).isChecked){
            findViewById<CheckBox>(R.id.r1).id
        }else if (findViewById<CheckBox>(R.id.r2).isChecked){
            findViewById<CheckBox>(R.id.r2).id
        }else if (findViewById<CheckBox>(R.id.r3).isChecked){
            findViewById<CheckBox>(R.id.r3).id
        }else if (findViewById<CheckBox>(R.id.r4).isChecked){
            findViewById<CheckBox>(R.id.r4).id
        }else if (findViewById<CheckBox>(R.id.r5).isChecked){
            findViewById<CheckBox>(R.id.r5).id
        }else{
            -1
        }
        return r
    }

    // 告警通知按钮
    fun getAlarmCheck(): Boolean {
        return alarmCheck
    }

    /**
     * Called from the alarm switch listener; the control pair below works the same way for the
     * other switch.
     */
    fun setAlarmCheck(check: Boolean) {
        alarmCheck = check
    }

    // 远程控制按钮
    fun getControlCheck(): Boolean {
        return controlCheck
    }

    fun setControlCheck(check: Boolean) {
        controlCheck = check
    }

    /**
     * Builds the form for CloudRepository.shareUser from the device, the session constants, the
     * chosen period and the two switches. The loading indicator lasts from subscription until the
     * first result or error.
     */
    private fun commitShareData(){
        val body = HashMap<String,String>()
        // Fixed request fields sent as literal strings, alongside the session values taken from
        // Constant.
        body["clientId"] = "oemkey"
        body["openId"] = Constant.OPENID
        body["accessToken"] = Constant.ACCESSTOKEN
        body["oemCode"] = "9000"
        body["ipcMac"] = dev.macAddr
        // The number field supplies the shared user's account name, and the name field is sent
        // separately as nickName below.
        body["sharedUserName"] = findViewById<EditText>(R.id.number_et).text.toString()
        body["sharedUserId"] = "0"
        // getDays needs a checked box; the share tap guarantees one, otherwise the fallback branch
        // would send the permanent value.
        body["days"] = getDays().toString()

        body["option"] = "add"

        val gsonPer = Gson()
        // The two switch states are wrapped in SharedPermissionEntity and sent as a JSON string
        // inside the form rather than as separate fields.
        body["sharedPermission"] = gsonPer.toJson(SharedPermissionEntity(findViewById<SwitchButton>(R.id.alarm_switch).isChecked,findViewById<SwitchButton>(R.id.control_switch).isChecked))
        body["nickName"] = findViewById<EditText>(R.id.name_et).text.toString()
        val flow = CloudRepository.getIns().shareUser(body)
        // baseDisposable is passed to CloudObserver, which presumably ties the subscription to the
        // activity's own disposables.
        flow.subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable){
            override fun onNext(t: BaseEntity<Any>) {
                hideLoading()
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                hideLoading()
                if (e is DefaultErrorException){
                    // Two error codes each get their own message, and any other
                    // DefaultErrorException code falls through to the already-invited message.
                    // Errors of other types show a generic failure message.
                    if (e.errorCode.equals("020301")){
                        showMsg("受邀请用户不存在")
                    }else if(e.errorCode.equals("020302")){
                        showMsg("不能分享给自己！")
                    }else{
                        showMsg("用户已被邀请")
                    }
                }else{
                    showMsg("分享失败")
                }
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                // Shown on subscribe and hidden in both onNext and onError, so every outcome
                // clears it.
                showLoading("ShareInvitationActivity")
            }
        })
    }

    /**
     * 1—3天, 2—7天,3–30天,4—90天，5—180天,6—永久
     */
    private fun getDays():Int = when {
        // Boxes are tested in order r0 to r4, and the first checked one sets the day count.
        // Example: with r2 checked the result is 30.
        findViewById<CheckBox>(R.id.r0).isChecked -> {
            3
        }
        findViewById<CheckBox>(R.id.r1).isChecked -> {
            7
        }
        findViewById<CheckBox>(R.id.r2).isChecked -> {
            30
        }
        findViewById<CheckBox>(R.id.r3).isChecked -> {
            90
        }
        findViewById<CheckBox>(R.id.r4).isChecked -> {
            180
        }
        findViewById<CheckBox>(R.id.r0).isChecked -> {
            999999
        }else -> { // 永久分享
            // Reached when r5 is checked, or when no box is checked at all, so both cases send
            // 999999.
            999999
        }
    }
}
