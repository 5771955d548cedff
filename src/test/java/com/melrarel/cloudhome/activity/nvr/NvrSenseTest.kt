package com.melrarel.cloudhome.activity.nvr

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.model.NVRMotionDetect
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.NVR
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.setting.NvrSettingActivity
import com.melrarel.cloudhome.bind
import com.melrarel.cloudhome.nextScreen
import com.melrarel.cloudhome.result
import com.melrarel.cloudhome.tapHomeRow
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class NvrSenseTest : AppTest() {

    private fun channelConfig(ch: Int): NVRMotionDetect {
        var got: NVRMotionDetect? = null
        (MyApplication.getInstance().getCache(NVR) as IvyNVR).getMotionDetectConfig(ch, object : ISdkCallback<NVRMotionDetect> {
            override fun onSuccess(t: NVRMotionDetect) { got = t }
            override fun onError(e: Int) {}
            override fun onLoginError(e: Int) {}
        })
        waitFor("channel $ch's detection") { got != null }
        return got!!
    }

    /** Opens the screen [row] of [from] starts for a result, runs [act] there and hands the result back. */
    private fun sub(from: Activity, row: Int, act: (Activity) -> Unit) {
        from.findViewById<View>(row).performClick()
        val started = shadowOf(from).nextStartedActivityForResult
        val screen = open(started.intent)
        act(screen)
        waitFor("${screen.javaClass.simpleName} done") { screen.isFinishing }
        result(from, started.requestCode, screen)
    }

    @Test
    fun channelDetectionSavedOnTheNvr() {
        bind(NVR)
        val main = signedIn()
        tapHomeRow(main, R.id.set_rl)
        val set = open(nextScreen(main)) as NvrSettingActivity
        set.findViewById<View>(R.id.nvr_alarm_arrow).performClick()
        val sense = open(nextScreen(set)) as NvrSenseHomeActivity
        waitFor("channel 0's detection") { sense.currentDetect != null }

        sub(sense, R.id.bus_arrow) {
            val list = it.findViewById<RecyclerView>(R.id.recycle_View)
            waitFor("the channels") { list.findViewHolderForAdapterPosition(1) != null }
            list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.channel_name).performClick()
        }
        waitFor("channel 1's detection") { sense.currentInfo!!.channel == 1 && sense.currentDetect!!.channel == 1 }
        sense.findViewById<SwitchButton>(R.id.switch_button).isChecked = true
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the switch's animation
        waitFor("detection on") { sense.findViewById<View>(R.id.toggle_ll).visibility == View.VISIBLE && channelConfig(1).enable == 1 }
        sub(sense, R.id.sensitivity_arrow) { it.findViewById<View>(R.id.high_rl).performClick() }
        sub(sense, R.id.sense_plan_arrow) {
            val plan = it as NvrChannelMotionPlanActivity
            waitFor("the plan") { plan.currentMotion != null }
            plan.findViewById<View>(R.id.all_day_rl).performClick()
            plan.findViewById<View>(R.id.back_img).performClick()
        }
        sub(sense, R.id.area_arrow) {
            val area = it as NvrChannelAreaActivity
            waitFor("the area") { area.currentMotion != null }
            area.findViewById<View>(R.id.all_bt).performClick()
            waitFor("the whole frame") { area.currentMotion!!.area.all { row -> row == (1 shl 22) - 1 } }
            area.onBackPressed()
        }

        val saved = channelConfig(1)
        assertEquals(2, saved.sensitivity)
        assertTrue(saved.schedule.all { it == 281474976710655L } && saved.area.all { it == (1 shl 22) - 1 })
        assertEquals(0, channelConfig(0).enable)
    }
}
