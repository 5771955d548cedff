/*
 * Checks the app settings screen reached from the Mine tab. Each row starts its own screen, and a
 * confirmed logout returns to login and clears what the session left behind. The test seeds one
 * camera carrying one alarm and waits until both are stored locally. It then logs out and checks
 * the password preference, the alarm table, the application cache and the server-side push tokens.
 */
package com.melrarel.cloudhome.activity.setting

import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.activity.login.LoginActivity
import com.melrarel.cloudhome.fragment.mine.MineFragment
import com.melrarel.cloudhome.stubserver.Model
import com.melrarel.cloudhome.utils.DaoManager
import com.melrarel.cloudhome.utils.SPUtils
import com.melrarel.cloudhome.utils.SignUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AppSettingTest : AppTest() {

    /**
     * This field is nullable so that closeMain skips the teardown when sign-in never produced a
     * screen.
     */
    private var shown: MainActivity? = null

    /** Ends the main screen, so its requests still on the way don't reach the next test's looper. */
    @After
    fun closeMain() {
        shown?.let { InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it) }
    }

    @Test
    fun rowsOpenTheirScreensAndLogoutSignsOut() {
        account("13800000031", "pass1234")
        val owner = server.cloud.accounts["13800000031"]!!
        server.cloud.devices["00:62:6e:00:00:01"] = Model.Device(90, owner.id, false, "00:62:6e:00:00:01").apply {
            uid = "IVYPLAIN0000000000010Z"; username = "admin"; password = SignUtils.base64En("fac-0001")
            alarms.add(Model.Alarm(1, System.currentTimeMillis() / 1000, "{}"))
        }
        val main = signedIn("13800000031", "pass1234").also { shown = it }
        val alarms = DaoManager.getInstance().daoSession.alarmBeanDao
        // Logout is tested only once the cache and the alarm table are filled, so their emptiness
        // afterwards shows that logout cleared them.
        waitFor("the cached camera and alarm") {
            MyApplication.getInstance().getCache("IVYPLAIN0000000000010Z") != null && alarms.count() > 0
        }
        main.supportFragmentManager.fragments.first { it is MineFragment }.requireView().findViewById<View>(R.id.set_rl).performClick()
        val settings = open(shadowOf(main).nextStartedActivity)

        mapOf(
            R.id.account_lv to AccountInfoActivity::class.java, R.id.update_password_lv to UpdateAppPasswordActivity::class.java,
            R.id.message_rl_lv to PushConfigActivity::class.java, R.id.about_us_lv to AboutUsActivity::class.java,
            R.id.unRegister_rl to UnsubscribeActivity::class.java
        ).forEach { (row, screen) ->
            settings.findViewById<View>(row).performClick()
            // nextStartedActivity takes intents off the queue one at a time, so each click is
            // matched with the screen it alone started.
            assertEquals(screen.name, shadowOf(settings).nextStartedActivity.component!!.className)
        }

        settings.findViewById<View>(R.id.logout_bt).performClick()
        latestDialog()!!.findViewById<View>(R.id.confirm_tv).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // Logout finishes both the settings screen and the main screen beneath it.
        assertTrue(settings.isFinishing && main.isFinishing)
        assertEquals("", SPUtils.get("password", "x"))
        assertEquals(0L, alarms.count())
        assertTrue(MyApplication.getInstance().cache.isEmpty())
        // Push unbinding reaches the server in the background, so this check waits instead of
        // asserting at once.
        waitFor("the push unbinding") { owner.appTokens.isEmpty() }
    }
}
