/*
 * Exercises the screens behind the Mine tab and the app settings against the test's server,
 * reading the account for phone through account. Tests that need a session begin with
 * signedInQuietly, which also empties the app's queue of started intents, so that started()
 * returns the screen under test. bound writes a camera straight into the server's device map, and
 * askDeletion drives the deletion form to its final tap. Outcomes are checked on the server's
 * account, in SPUtils, or in the intent a screen starts.
 */
package com.melrarel.cloudhome.activity.setting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.sms.SMSSDK
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.login.LoginActivity
import com.melrarel.cloudhome.activity.login.UserAgreementActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.customs.LinearSwitchView
import com.melrarel.cloudhome.dialog.OnServiceDialog
import com.melrarel.cloudhome.entity.cloudbackplay.MyCloudServiceActivity
import com.melrarel.cloudhome.fragment.mine.MineFragment
import com.melrarel.cloudhome.stubserver.Model
import com.melrarel.cloudhome.utils.SPUtils
import com.melrarel.cloudhome.utils.SignUtils
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The screens reached from the Mine tab and the app settings: account, password, deletion, about, push, messages, support, store. */
class SettingScreensTest : AppTest() {
    private val phone = "13800000001"
    /**
     * A getter, so each use looks the account up again; after a deletion the !! makes any further
     * use fail.
     */
    private val account get() = server.cloud.accounts[phone]!!

    /** A camera bound to the signed-in account on the server, as the add flow leaves it. */
    private fun bound(name: String, serviceStatus: Int = 0): String {
        // MAC and id both follow the map's size: on an empty map the camera gets 00:11:22:33:44:10
        // and id 90, and with two devices present it gets ...:12 and id 92.
        val mac = "00:11:22:33:44:" + (10 + server.cloud.devices.size)
        // The name and serviceStatus are set after construction; serviceStatus defaults to 0, and
        // the deletion test passes 3.
        server.cloud.devices[mac] = Model.Device(90 + server.cloud.devices.size, account.id, false, mac)
            .also { it.name = name; it.serviceStatus = serviceStatus }
        return mac
    }

    /** Signed in, MainActivity's own screen starts (its permission request) set aside. */
    private fun signedInQuietly() = signedIn().also { while (shadowOf(app).nextStartedActivity != null) Unit }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun accountInfoSavesNicknameAndGenderAndMineShowsThem() {
        val main = signedInQuietly()
        // The fragment is taken before the save, so the last wait checks that this existing
        // MineFragment refreshes its name.
        val mine = main.supportFragmentManager.fragments.first { it is MineFragment }
        val info = launch(AccountInfoActivity::class.java)
        // The phone is shown masked, keeping the first three and last four digits: 13800000001
        // becomes 138****0001.
        waitFor("the phone") { info.findViewById<TextView>(R.id.phone_tv).text.toString() == "138****0001" }
        info.findViewById<EditText>(R.id.name_et).setText("小明")
        info.click(R.id.woman_rb)
        info.click(R.id.save_bt)
        waitFor("the save") { info.isFinishing }
        // The nickname is stored as typed, and the woman_rb choice is stored as gender 2.
        assertEquals("小明" to 2, account.nickname to account.gender)
        waitFor("Mine to show it") { mine.requireView().findViewById<TextView>(R.id.user_name_tv).text.toString() == "小明" }
    }

    @Test
    fun changedPasswordIsStoredAndLeadsToLogin() {
        signedInQuietly()
        val screen = launch(UpdateAppPasswordActivity::class.java)
        screen.findViewById<EditText>(R.id.new_password_et).setText("newpass99")
        screen.findViewById<EditText>(R.id.confirm_password_et).setText("newpass99")
        screen.click(R.id.save_tv)
        assertEquals(LoginActivity::class.java.name, started(screen).component!!.className)
        // The server holds the MD5 digest from SignUtils, not the plain password.
        assertEquals(SignUtils.getMD5String("newpass99"), account.password)
        assertEquals("", SPUtils.get("username", "?"))
    }

    /** Deletion as a user asks for it: SMS code, the agreement read to its end, confirm. */
    private fun askDeletion(): UnsubscribeActivity {
        val screen = launch(UnsubscribeActivity::class.java)
        waitFor("the phone") { screen.findViewById<TextView>(R.id.phone_tv).text.isNotEmpty() }
        screen.click(R.id.verification_tv)
        // The code is read back from SMSSDK for the same phone once the verification tap has
        // produced one.
        waitFor("the SMS") { SMSSDK.getLastCode(phone) != null }
        screen.findViewById<EditText>(R.id.verification_et).setText(SMSSDK.getLastCode(phone))
        screen.click(R.id.tips_tv)
        val agreement = latestDialog()!!
        // Twelve seconds of main-looper time pass with the agreement dialog open before its
        // confirm_rl is tapped.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS)
        agreement.findViewById<View>(R.id.confirm_rl).performClick()
        // The final tap is not awaited; each caller checks the outcome itself.
        screen.click(R.id.unRegister_tv)
        return screen
    }

    @Test
    fun deletingAnAccountWithoutServiceLogsOut() {
        signedInQuietly()
        val screen = askDeletion()
        // With no device under service, deletion goes to LoginActivity, removes the account from
        // the server and empties the saved password.
        assertEquals(LoginActivity::class.java.name, started(screen).component!!.className)
        assertFalse(server.cloud.accounts.containsKey(phone))
        assertEquals("", SPUtils.get("password", "?"))
    }

    @Test
    fun anActiveCloudServiceKeepsTheAccount() {
        signedInQuietly()
        // A bound camera with serviceStatus 3 is what stops the deletion at OnServiceDialog, with
        // the account kept.
        bound("门口", serviceStatus = 3)
        askDeletion()
        waitFor("the service dialog") { latestDialog() is OnServiceDialog }
        assertTrue(server.cloud.accounts.containsKey(phone))
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheAgreementPages() {
        val about = launch(NewAboutActivity::class.java)
        about.click(R.id.about_lw)
        // about_lw starts the about-us screen, which is opened here to read its version text.
        val us = open(started(about))
        assertEquals("1.0.0", us.findViewById<TextView>(R.id.version_name_tv).text.toString())
        us.click(R.id.privacy_tv)
        val page = started(us)
        assertEquals(UserAgreementActivity::class.java.name, page.component!!.className)
        // The privacy link passes urlTag as a Serializable extra, whose string form must end in
        // /privacy.html.
        assertTrue(page.getSerializableExtra("urlTag").toString().endsWith("/privacy.html"))
    }

    @Test
    fun pushSwitchClosesTheSubscriptionOnTheServer() {
        signedInQuietly()
        val mac = bound("客厅")
        val screen = launch(PushConfigActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycle_View)
        // The row counts as loaded once its LinearSwitchView shows checked, meaning the new camera
        // is listed as subscribed.
        waitFor("the subscribed row") { list.findViewById<LinearSwitchView>(R.id.config_sw)?.isChecked == true }
        assertTrue(texts(list).contains("客厅"))
        // Turning the row's switch off must reach the server as push[mac] false for this camera's
        // MAC.
        list.findViewById<SwitchButton>(R.id.switch_btn).toggle(false)
        waitFor("the server to close it") { account.push[mac] == false }
    }

    @Test
    fun aSystemMessageOpensItsPageAndAcceptingReloadsTheList() {
        signedInQuietly()
        // The message's operation code and data become query parameters of the detail URL, as the
        // check below shows.
        account.messages.add(Model.SystemMsg("设备分享", "邀请", "share_invitation", "00:11:22:33:44:55"))
        val screen = launch(MyMessageActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycle_View)
        waitFor("the message") { texts(list).contains("设备分享") }
        list.findViewById<View>(R.id.item_ll).performClick()
        val detail = started(screen)
        // For this message the URL carries operationCode=share_invitation&data=00:11:22:33:44:55.
        assertTrue(detail.getStringExtra("url")!!.contains("operationCode=share_invitation&data=00:11:22:33:44:55"))
        val page = open(detail)
        // The messages are cleared before the page answers, so the reload that follows RESULT_OK
        // has to empty the list.
        account.messages.clear()
        val web = page.findViewById<WebView>(R.id.web_View)
        // The request goes straight to the page's WebViewClient; an accept_invitation address
        // makes the page finish with RESULT_OK.
        shadowOf(web).webViewClient.shouldInterceptRequest(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://web.vendor.example/mobile/accept_invitation?data=1")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // The result is handed to MyMessageActivity by hand through the shadow, and it reloads on
        // receiving it.
        shadowOf(screen).receiveResult(detail, Activity.RESULT_OK, null)
        waitFor("the reload") { !texts(list).contains("设备分享") }
    }

    @Test
    fun supportDialsTheNumber() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        val screen = launch(RequestionReportActivity::class.java)
        screen.click(R.id.phone_lw)
        latestDialog()!!.findViewById<View>(R.id.confirm_tv).performClick()
        val dial = started(screen)
        // The dial is checked on the intent alone: ACTION_DIAL with a tel: URI of the support
        // number.
        assertEquals(Intent.ACTION_DIAL to "tel:400-555-0100", dial.action to dial.dataString)
    }

    @Test
    fun cloudStoreLoadsWithTheTokenAndClosesOnActivation() {
        signedInQuietly()
        val store = launch(MyCloudServiceActivity::class.java)
        val web = store.findViewById<WebView>(R.id.web_View)
        // The store URL carries the session's token and openId from Constant, and the trailing &
        // shows that more parameters follow.
        assertTrue(shadowOf(web).lastLoadedUrl.contains("accessToken=${Constant.ACCESSTOKEN}&openId=${Constant.OPENID}&"))
        // An activateDevice address passed to the client as a navigation makes the store finish.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://web.cloudstore.example/mobile/activateDevice?mac=1")
        assertTrue(store.isFinishing)
    }
}
