/*
 * Signs in an account whose server record has a nickname, waits for the profile tab to show the
 * masked number, and checks that each of six views opens its screen. The main activity is kept in
 * a field so closeMain() can destroy it after the test.
 */
package com.melrarel.cloudhome.fragment.mine

import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.activity.setting.AccountInfoActivity
import com.melrarel.cloudhome.activity.setting.AppSettingActivity
import com.melrarel.cloudhome.activity.setting.MyMessageActivity
import com.melrarel.cloudhome.activity.setting.NewAboutActivity
import com.melrarel.cloudhome.activity.setting.RequestionReportActivity
import com.melrarel.cloudhome.entity.cloudbackplay.MyCloudServiceActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MineFragmentTest : AppTest() {

    /**
     * Holds the current test's main activity, which stays null if the test fails before signedIn()
     * returns.
     */
    private var shown: MainActivity? = null

    /** Ends the main screen, so its requests still on the way don't reach the next test's looper. */
    @After
    fun closeMain() {
        // Calls the activity's onDestroy through the instrumentation; this does nothing when no
        // activity was stored.
        shown?.let { InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it) }
    }

    @Test
    fun showsTheUserAndEachRowOpensItsScreen() {
        account("13800000021", "pass1234")
        server.cloud.accounts["13800000021"]!!.nickname = "小明"
        val main = signedIn("13800000021", "pass1234").also { shown = it }
        val mine = main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
        // The first three and last four digits are kept, and the middle four are shown as
        // asterisks.
        waitFor("the user info") { mine.findViewById<TextView>(R.id.number_tv).text.toString() == "138****0021" }
        assertEquals("小明", mine.findViewById<TextView>(R.id.user_name_tv).text.toString())

        // mapOf keeps insertion order. nextStartedActivity takes only the oldest start, so a tap
        // that started two screens would leave one for the next row's check.
        mapOf(
            R.id.set_rl to AppSettingActivity::class.java, R.id.header_img to AccountInfoActivity::class.java,
            R.id.help_rl to NewAboutActivity::class.java, R.id.cloud_txt to MyCloudServiceActivity::class.java,
            R.id.message_rl to MyMessageActivity::class.java, R.id.question_text to RequestionReportActivity::class.java
        ).forEach { (row, screen) ->
            mine.findViewById<View>(row).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }
}
