/*
 * Checks the agreement link on the register screen: tapping it starts a page titled as the service
 * agreement. That page's WebView loads the sales protocol page, read back through Robolectric's
 * shadow WebView.
 */
package com.melrarel.cloudhome.activity.login

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UserAgreementTest : AppTest() {

    @Test
    fun opensTheAgreementRegisterLinksTo() {
        val register = launch(RegisterActivity::class.java)
        register.findViewById<View>(R.id.agree_tv).performClick()
        val page = open(started(register))
        assertEquals("服务协议", page.findViewById<TextView>(R.id.title_tv).text.toString())
        // The shadow WebView records the last URL passed to it, so this checks the page requested
        // without any network access.
        assertEquals("https://web.example/html/protocol/sales.html", shadowOf(page.findViewById<WebView>(R.id.web_View)).lastLoadedUrl)
    }
}
