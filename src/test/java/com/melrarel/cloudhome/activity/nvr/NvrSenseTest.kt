/*
 * Tests the NVR motion-detection settings, reading results back from the NVR through the SDK. A
 * first group of steps switches channel 1 on and sets its sensitivity and all-day plan. A second
 * group crops its area to eleven columns, then widens it to the whole frame. `sub` opens each
 * settings sub-screen, acts on it, waits for it to finish and hands its result back the way
 * Android would. `saved` asks the NVR for a channel's stored config, so each check sees what was
 * written, not what the screen shows. Channel 0 must stay disabled throughout.
 */
package com.melrarel.cloudhome.activity.nvr

import android.app.Activity
import android.view.View
import com.dordato.ipclibrary.model.NVRMotionDetect
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.NVR
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.bind
import com.melrarel.cloudhome.drag
import com.melrarel.cloudhome.nextScreen
import com.melrarel.cloudhome.result
import com.melrarel.cloudhome.tap
import com.melrarel.cloudhome.tapHomeRow
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class NvrSenseTest : AppTest() {

    /**
     * The callback fills `got` on success only. Errors leave it null, so a failed read shows up as
     * a `waitFor` timeout.
     */
    private fun NvrSenseHomeActivity.saved(ch: Int): NVRMotionDetect {
        var got: NVRMotionDetect? = null
        ivyNVR!!.getMotionDetectConfig(ch, object : ISdkCallback<NVRMotionDetect> {
            override fun onSuccess(t: NVRMotionDetect) { got = t }
            override fun onError(e: Int) {}
            override fun onLoginError(e: Int) {}
        })
        waitFor("channel $ch's detection") { got != null }
        return got!!
    }

    /** The screen [row] starts for a result: [act] there, then its result handed back. */
    private fun <A : Activity> sub(from: Activity, row: Int, act: (A) -> Unit) {
        from.findViewById<View>(row).performClick()
        // The request code comes from the recorded start, so the result reaches the same branch a
        // real return would.
        val started = shadowOf(from).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST") val screen = open(started.intent) as A
        act(screen)
        // The sub-screen must finish by itself after `act`, before its result is delivered.
        waitFor("${screen.javaClass.simpleName} done") { screen.isFinishing }
        result(from, started.requestCode, screen)
    }

    @Test
    fun channelDetectionSavedOnTheNvr() {
        bind(NVR)
        val main = signedIn()
        tapHomeRow(main, R.id.set_rl)
        val set = open(nextScreen(main))
        set.findViewById<View>(R.id.nvr_alarm_arrow).performClick()
        val sense = open(nextScreen(set)) as NvrSenseHomeActivity
        waitFor("channel 0's detection") { sense.currentDetect != null }

        // Row 1 in the channel chooser switches the home screen to channel 1.
        sub<NvrBusChoiceActivity>(sense, R.id.bus_arrow) { tap(it.findViewById(R.id.recycle_View), 1, R.id.channel_name) }
        waitFor("channel 1's detection") { sense.currentDetect!!.channel == 1 }
        sense.findViewById<SwitchButton>(R.id.switch_button).isChecked = true
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the switch's animation
        waitFor("detection on") { sense.findViewById<View>(R.id.toggle_ll).isShown && sense.saved(1).enable == 1 }
        sub<NvrSensitityRankActivity>(sense, R.id.sensitivity_arrow) { it.findViewById<View>(R.id.high_rl).performClick() }
        sub<NvrChannelMotionPlanActivity>(sense, R.id.sense_plan_arrow) {
            waitFor("the plan") { it.currentMotion != null }
            it.findViewById<View>(R.id.all_day_rl).performClick()
            it.findViewById<View>(R.id.back_img).performClick()
        }
        // 22 low bits set, one per column of the area grid.
        val whole = (1 shl 22) - 1
        sub<NvrChannelAreaActivity>(sense, R.id.area_arrow) {
            waitFor("the area") { it.currentMotion != null }
            // The right edge dragged to column 11: columns 0-10 of every row, not one more.
            val crop = it.findViewById<View>(R.id.cropImageView)
            // Moves the right edge from the full width to `width / 22 * 11`. Integer division
            // applies first, so a width of 440 gives 220.
            drag(crop, crop.width.toFloat(), crop.width / 22 * 11f)
            waitFor("the frame saved") { sense.saved(1).area.any { row -> row != 0 } }
            // 18 rows, each 2^11 - 1 = 2047, meaning columns 0 to 10 set.
            assertEquals(List(18) { (1 shl 11) - 1 }, sense.saved(1).area.toList())
            it.findViewById<View>(R.id.all_bt).performClick()
            // `all_bt` sets every row to all 22 columns.
            waitFor("the whole frame") { it.currentMotion!!.area.all { row -> row == whole } }
            it.onBackPressed()
        }

        val ch1 = sense.saved(1)
        // Joined into one string so that a single failure message shows all three values. The
        // sensitivity, every schedule word and every area row are checked, with schedule words
        // expected to be 2^48 - 1.
        assertEquals("2 true true", "${ch1.sensitivity} ${ch1.schedule.all { it == 281474976710655L }} ${ch1.area.all { it == whole }}")
        // Channel 0 is never touched, so its detection stays off.
        assertEquals(0, sense.saved(0).enable)
    }
}
