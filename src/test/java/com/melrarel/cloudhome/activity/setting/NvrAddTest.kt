/*
 * Drives adding an NVR by its uid through SafeSettingActivity, starting from a signed-in main
 * screen. The forget link opens ResetNvrActivity, which finishes on confirm. A wrong password
 * brings up the error dialog, and the right one opens a progress screen that reports success once
 * the server holds the device as an NVR with this uid. After a second of main-looper time, that
 * screen starts MainActivity, whose HomeFragment list must show an online NVR. The login helper
 * fills both fields and taps confirm on the same SafeSettingActivity for each attempt.
 */
package com.melrarel.cloudhome.activity.setting

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.fragment.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class NvrAddTest : AppTest() {

    private fun login(safe: SafeSettingActivity, user: String, password: String) {
        safe.findViewById<EditText>(R.id.user_name_et).setText(user)
        safe.findViewById<EditText>(R.id.password_et).setText(password)
        safe.findViewById<View>(R.id.confirm_tv).performClick()
    }

    @Test
    fun nvrLogsInIsBoundAndListed() {
        val main = signedIn()
        // The loop body is Unit: each read already removes one queued intent, so the loop ends
        // once none is left.
        while (shadowOf(main).nextStartedActivity != null) Unit // past the tabs' permission prompts
        val uid = "IVYNVR000000000000054Z"
        val safe = launch(SafeSettingActivity::class.java, Intent().putExtra("uid", uid))
        safe.findViewById<View>(R.id.forget_tv).performClick()
        val reset = open(started(safe))
        assertEquals(ResetNvrActivity::class.java.name, reset.javaClass.name)
        reset.findViewById<View>(R.id.confirm_tv).performClick()
        assertTrue(reset.isFinishing)

        login(safe, "admin", "wrong-pass")
        waitFor("the wrong-password dialog") { latestDialog()?.findViewById<TextView>(R.id.content_tv)?.text?.startsWith("用户名或密码错误") == true }
        login(safe, "admin", "nvr-0005")
        val progress = open(started(safe))
        waitFor("the NVR bound") { progress.findViewById<TextView>(R.id.statue_tv).text == "NVR添加成功！" }
        // The server keys devices by MAC; the !! fails the test here if no device was stored under
        // this MAC.
        val nvr = server.cloud.devices["00:62:6e:00:00:05"]!!
        assertEquals(uid to true, nvr.uid to nvr.nvr)

        // A second of main-looper time runs whatever the progress screen posted for that span,
        // before its next started screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val next = open(started(progress)) as MainActivity
        val home = next.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        waitFor("the NVR online in the list") { home.adapter.data.any { it.nvr && it.isOnLine } }
    }
}
