/*
 * Tests the forgotten-password flow against the stub server and the stub SMS SDK. An unregistered
 * number is refused a code, while a registered one receives one. The typed code travels to
 * SetNewPasswordActivity as the "code" extra. Committing a new password returns to login and
 * stores the password's MD5 on the server account.
 */
package com.melrarel.cloudhome.activity.login

import android.view.View
import android.widget.EditText
import cn.jpush.sms.SMSSDK
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.utils.SignUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ForgetPasswordTest : AppTest() {

    @Test
    fun smsCodeLetsARegisteredPhoneSetANewPassword() {
        account("13800000005", "oldpass1")
        val forget = launch(ForgetPasswordActivity::class.java)
        val phone = forget.findViewById<EditText>(R.id.account_et)
        val getCode = forget.findViewById<View>(R.id.get_verification_tv)

        phone.setText("13800000095")
        getCode.performClick()
        // The refusal comes after a server check, so the toast is polled rather than asserted at
        // once.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "您的手机号码未注册，请确认" }

        phone.setText("13800000005")
        getCode.performClick()
        // `getLastCode` gives the last code the stub sent to that number, and null until one has
        // been sent.
        waitFor("the SMS code") { SMSSDK.getLastCode("13800000005") != null }
        forget.findViewById<EditText>(R.id.verification_et).setText(SMSSDK.getLastCode("13800000005"))
        forget.findViewById<View>(R.id.next_tv).performClick()

        val next = started(forget)
        assertEquals("the code the user typed", SMSSDK.getLastCode("13800000005"), next.getStringExtra("code"))
        val setNew = open(next) as SetNewPasswordActivity
        setNew.findViewById<EditText>(R.id.password_et).setText("newpass2")
        setNew.findViewById<View>(R.id.commit_tv).performClick()
        assertEquals(LoginActivity::class.java.name, started(setNew).component!!.className)
        // The server keeps the MD5 of the password, so the comparison is against a hash, not the
        // plain text.
        assertEquals(SignUtils.getMD5String("newpass2"), server.cloud.accounts["13800000005"]!!.password)
    }
}
