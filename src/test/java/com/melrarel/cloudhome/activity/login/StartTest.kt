/*
 * Tests what happens when the app starts from SplashActivity, launched the way the launcher icon
 * does. A first start shows a consent dialog: accepting opens login and stores `has_agree`, while
 * refusing twice finishes the splash without storing consent. Two launcher starts in a row leave
 * the image folder path unchanged. Stored credentials lead straight to MainActivity with four
 * tabs, and stored credentials that no longer match the server fall back to login.
 */
package com.melrarel.cloudhome.activity.login

import android.content.Intent
import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.utils.SPUtils
import com.melrarel.cloudhome.utils.SignUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    /**
     * A MAIN action with the LAUNCHER category, as the home screen sends.
     */
    private fun launcherStart() = launch(
        SplashActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    )

    @Test
    fun firstStartAsksConsentThenOpensLogin() {
        val splash = launcherStart()
        val dialog = latestDialog()!!
        // `texts` collects the text of every view in the dialog, so the privacy-policy link is
        // found wherever it sits.
        assertTrue(texts(dialog.window!!.decorView).any { it.contains("《隐私政策》") })
        dialog.findViewById<TextView>(R.id.confirm_tv).performClick()
        assertEquals(LoginActivity::class.java.name, started(splash).component!!.className)
        assertTrue(SPUtils.get("has_agree", false))
    }

    @Test
    fun aSecondLauncherStartKeepsTheAlbumFolder() {
        launcherStart()
        launcherStart()
        // After two starts the image path must still equal the app's external "/Images/" files
        // directory.
        assertEquals(app.getExternalFilesDir("/Images/")!!.absolutePath, Constant.IMAGE_PARENT_PATH)
    }

    @Test
    fun refusingTwiceClosesWithoutConsent() {
        val splash = launcherStart()
        latestDialog()!!.findViewById<TextView>(R.id.negative).performClick()
        // The first refusal brings up a second dialog, so a second negative tap is needed before
        // the splash finishes.
        latestDialog()!!.findViewById<TextView>(R.id.negative).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(SPUtils.get("has_agree", false))
    }

    @Test
    fun savedCredentialsReachMainWithFourTabs() {
        val main = signedIn()
        // The pager and the radio group must agree on four tabs.
        assertEquals(4, main.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        assertEquals(4, main.findViewById<RadioGroup>(R.id.radio_group).childCount)
    }

    @Test
    fun failedLoginStepOpensLogin() {
        // The account's password is "pass1234", but the stored hash is of "changed1", so the
        // automatic login is refused.
        account("13800000001", "pass1234")
        SPUtils.put("has_agree", true)
        SPUtils.put("username", "13800000001")
        SPUtils.put("password", SignUtils.getMD5String("changed1"))
        assertEquals(LoginActivity::class.java.name, started(launcherStart()).component!!.className)
    }
}
