/*
 * Tests registration against the stub server. A phone number that is already taken is refused
 * before any SMS code goes out. A new number gets a code, sets a password and ticks the agreement
 * box. Registering then returns to LoginActivity, with the password stored on the server as MD5.
 */
package com.melrarel.cloudhome.activity.login

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import cn.jpush.sms.SMSSDK
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.utils.SignUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class RegisterTest : AppTest() {

    @Test
    fun newPhoneRegistersWithSmsCodeAndTakenPhoneIsRefused() {
        account("13800000003", "taken1")
        val register = launch(RegisterActivity::class.java)
        val phone = register.findViewById<EditText>(R.id.phone_num_et)
        val getCode = register.findViewById<View>(R.id.get_verification_tv)

        phone.setText("13800000003")
        getCode.performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "您的手机号码已经注册，请确认" }
        // The refusal comes before any SMS, so the stub has no code recorded for the taken number.
        assertNull(SMSSDK.getLastCode("13800000003"))

        phone.setText("13900000004")
        getCode.performClick()
        waitFor("the SMS code") { SMSSDK.getLastCode("13900000004") != null }
        register.findViewById<EditText>(R.id.verification_et).setText(SMSSDK.getLastCode("13900000004"))
        register.findViewById<EditText>(R.id.password_et2).setText("newpass1")
        // The agreement box is ticked before register is tapped.
        register.findViewById<CheckBox>(R.id.agree_checkBox).isChecked = true
        register.findViewById<View>(R.id.register_tv).performClick()

        assertEquals(LoginActivity::class.java.name, started(register).component!!.className)
        // A new server account exists under the new number, with the hashed password.
        assertEquals(SignUtils.getMD5String("newpass1"), server.cloud.accounts["13900000004"]!!.password)
    }
}
