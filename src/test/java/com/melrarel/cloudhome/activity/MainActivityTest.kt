/*
 * Drives the signed-in main screen against the stub server in three tests. The first checks that
 * the tab strip and the pager follow each other, and that a pending alarm lights a red dot which
 * the message tab clears. The second has a newer server version downloaded from the update dialog
 * and handed to the package installer. The third checks that back asks before leaving, then
 * unbinds push. Server state such as accounts, devices and version fields is set before
 * `signedIn`. Each test keeps its screen in `shown` so `closeMain` can destroy it afterwards.
 */
package com.melrarel.cloudhome.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.widget.RadioGroup
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.dialog.UpDateDialog
import com.melrarel.cloudhome.stubserver.Model
import com.melrarel.cloudhome.utils.SPUtils
import com.melrarel.cloudhome.utils.SignUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class MainActivityTest : AppTest() {

    /**
     * Set by each test through `also` once it has a screen. It stays null when a test fails before
     * signing in, and then `closeMain` does nothing.
     */
    private var shown: MainActivity? = null

    /** Ends the main screen, so its requests still on the way don't reach the next test's looper. */
    @After
    fun closeMain() {
        shown?.let { InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it) }
    }

    @Test
    fun tabsAndPagerKeepInStepAndTheMessageTabClearsTheRedDot() {
        account("13800000011", "pass1234")
        val owner = server.cloud.accounts["13800000011"]!!
        // A camera owned by this account with one alarm, so the main screen has an unread message
        // to mark with the red dot. The password is stored through `SignUtils.base64En`, the form
        // the server record holds.
        val camera = Model.Device(90, owner.id, false, "00:62:6e:00:00:01").apply {
            uid = "IVYPLAIN0000000000010Z"; username = "admin"; password = SignUtils.base64En("fac-0001")
        }
        // The alarm time is in epoch seconds, hence the division of the millisecond clock by 1000.
        val alarm = Model.Alarm(1, System.currentTimeMillis() / 1000, "{}")
        camera.alarms.add(alarm)
        server.cloud.devices[camera.mac] = camera
        val main = signedIn("13800000011", "pass1234").also { shown = it }
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val tabs = main.findViewById<RadioGroup>(R.id.radio_group)
        val dot = main.findViewById<View>(R.id.red_dot_rl)
        // The dot only appears once the alarm list has come back from the server, so the test
        // polls for it instead of asserting at once.
        waitFor("the red dot") { dot.visibility == View.VISIBLE }

        // Moving the pager to index 2 must check the matching radio button (pager to tabs). The
        // click on `radio_corner` below checks the other direction by moving the pager to index 1.
        pager.currentItem = 2
        assertEquals(R.id.radio_play, tabs.checkedRadioButtonId)
        main.findViewById<View>(R.id.radio_corner).performClick()
        assertEquals(1, pager.currentItem)
        assertEquals(View.GONE, dot.visibility)
        // Opening the message tab stores the newest alarm's id under `local_msgId`. The dot is
        // compared against this stored value, which is why it stays hidden.
        assertEquals(alarm.msgId.toString(), SPUtils.get("local_msgId", ""))
    }

    @Test
    fun newerVersionIsDownloadedFromTheSettingAndHandedToTheInstaller() {
        // Storage permissions are granted up front so the download can write under
        // `Constant.APK_PATH` without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The version field holds a name and a number separated by a space. Only the name, 2.0.0,
        // is expected among the dialog's texts.
        server.cloud.appVersion = "2.0.0 2"
        server.cloud.appDescription = "修复问题"
        server.cloud.forceUpdate = 1 // no cancel: the update button stands alone in its row
        // The downloaded file stands for this app's own package, signed alike.
        val pm = shadowOf(app.packageManager)
        // The installed package and the downloaded archive share this one signature array, so
        // comparing their signatures finds them equal.
        val signatures = arrayOf(Signature("0a1b2c3d"))
        pm.getInternalMutablePackageInfo(app.packageName).signatures = signatures
        // Lets the app ask for package installs, so the confirm click can lead straight to the
        // installer intent.
        pm.setCanRequestPackageInstalls(true)
        val main = signedIn().also { shown = it }
        // The archive info is registered under the exact path the download writes to, so reading
        // the package info of that file returns this package name and signature.
        pm.setPackageArchiveInfo(File(Constant.APK_PATH, "cloudHome.apk").path,
            PackageInfo().apply { packageName = app.packageName; this.signatures = signatures })

        waitFor("the update dialog") { ShadowDialog.getShownDialogs().any { it is UpDateDialog } }
        val dialog = ShadowDialog.getShownDialogs().first { it is UpDateDialog }
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("2.0.0", "修复问题", "更新")))
        assertFalse(texts(dialog.window!!.decorView).contains("取消"))
        // Draining every started intent here means `started(main)` below returns the installer
        // intent and not an earlier one.
        while (shadowOf(main).nextStartedActivity != null) continue // the tabs' own permission requests
        // The confirm button starts the download. No cancel text is present because `forceUpdate`
        // is 1.
        dialog.findViewById<View>(R.id.confirm_tv).performClick()

        // The installer is reached through `ACTION_VIEW` with the APK mime type, pointing at the
        // downloaded file. That file must be non-empty.
        val install = started(main)
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.data!!.path!!.endsWith("/cloudHome.apk"))
        assertTrue(File(Constant.APK_PATH, "cloudHome.apk").length() > 0)
    }

    @Test
    fun backAsksThenUnbindsPushAndExits() {
        // A separate account, so the token check below only sees what this test's sign-in
        // registered.
        val main = signedIn("13800000012", "pass1234").also { shown = it }
        main.onBackPressed()
        // The latest dialog is the exit confirmation opened by the back press.
        latestDialog()!!.findViewById<View>(R.id.confirm_tv).performClick()
        waitFor("the exit") { main.isFinishing }
        // Confirming the exit unbinds push on the server, which removes every app token from the
        // account.
        assertTrue(server.cloud.accounts["13800000012"]!!.appTokens.isEmpty())
    }
}
