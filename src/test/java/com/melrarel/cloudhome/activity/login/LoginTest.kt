/*
 * Drives the login screen through three stages. A malformed account is refused on the spot, a
 * wrong password is refused after the server answers, and the clear button empties the password
 * field. A correct login then opens MainActivity. It also stores the password's MD5 in SPUtils and
 * adds the device's push registration ID to the account's app tokens on the server.
 */
package com.melrarel.cloudhome.activity.login

import android.view.View
import android.widget.EditText
import cn.jpush.android.api.JPushInterface
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.utils.SPUtils
import com.melrarel.cloudhome.utils.SignUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    @Test
    fun phoneAndPasswordOpenMainAfterRefusals() {
        account("13800000002", "secret1")
        val login = launch(LoginActivity::class.java)
        val account = login.findViewById<EditText>(R.id.account_et)
        val password = login.findViewById<EditText>(R.id.password_et)
        val submit = login.findViewById<View>(R.id.login_tv)

        // Ten digits, one short of the account: this refusal is shown without a server call, so it
        // is asserted immediately.
        account.setText("1380000000")
        password.setText("secret1")
        submit.performClick()
        assertEquals("账号信息不符，请重新输入", ShadowToast.getTextOfLatestToast())

        // Clearing the toast matters because the next refusal has the same text, and without a
        // reset the wait would pass on the old toast.
        ShadowToast.reset()
        account.setText("13800000002")
        password.setText("wrong")
        submit.performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "账号信息不符，请重新输入" }

        login.findViewById<View>(R.id.clear_password_img).performClick()
        assertEquals("", password.text.toString())
        password.setText("secret1")
        submit.performClick()
        assertEquals(MainActivity::class.java.name, started(login).component!!.className)
        assertEquals(SignUtils.getMD5String("secret1"), SPUtils.get("password", ""))
        // The login must register the push registration ID with the server account.
        assertTrue(server.cloud.accounts["13800000002"]!!.appTokens.contains(JPushInterface.getRegistrationID(app)))
    }
}
