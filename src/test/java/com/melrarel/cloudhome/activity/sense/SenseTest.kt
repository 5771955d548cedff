/*
 * Tests the motion-detection, detection-area and sound-detection screens against a stub camera.
 * Each test takes the cached device from homeCamera and starts a screen with it as the ivyDevice
 * extra. It changes a setting through the UI, checks the JSON that held returns for a command
 * number, and then opens the screen again to see the values read back. A schedule is a list of
 * seven longs, one per day, in which bit n marks half-hour step n. pickSlot and addSlot drive the
 * time dialog and the add and repeat screens, and results between screens are handed back by hand
 * with receiveResult.
 */
package com.melrarel.cloudhome.activity.sense

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.jaygoo.widget.RangeSeekBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.CameraScreensTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.customs.CropImageView
import com.melrarel.cloudhome.dialog.PlantimeRapDialog
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SenseTest : CameraScreensTest() {
    /**
     * This value has bits 0 to 47 set: all 48 half-hour steps, so the whole day. Every day takes
     * this value once all_day_rl is tapped.
     */
    private val allDay = 0xFFFFFFFFFFFFL

    /** The home list caches the account's camera; OnlineActivity then announces it ("camera", 128). */
    override fun homeCamera() = super.homeCamera().also { LiveEventBus.get<Any>("camera").post(CameraLoginSuccessMsg(128, uid)) }

    /**
     * Copies the held schedule array into a List<Long> so that whole weeks compare with ==.
     */
    private fun schedule(cmd: Int) = held(cmd).getJSONArray("schedule").let { a -> List(a.length()) { a.getLong(it) } }

    /** Picks half-hour steps [from, to] in the open time dialog and confirms. */
    private fun pickSlot(a: FragmentActivity, from: Int, to: Int) {
        // The dialog fragment shows only after a looper pass, so the test waits for it to be
        // showing before reaching into its views.
        waitFor("time dialog") { a.supportFragmentManager.fragments.any { it is PlantimeRapDialog && it.dialog?.isShowing == true } }
        val d = (a.supportFragmentManager.fragments.first { it is PlantimeRapDialog } as DialogFragment).requireDialog()
        // Both thumbs are set in half-hour steps; for example, (16, 24) gives 08:00 to 12:00.
        d.findViewById<RangeSeekBar>(R.id.seekBar).setProgress(from.toFloat(), to.toFloat())
        d.findViewById<View>(R.id.confirm_tv).performClick()
    }

    /** The add screen: one new slot, repeated on [day], saved. */
    private fun addSlot(add: FragmentActivity, from: Int, to: Int, day: Int) {
        tap(add.findViewById(R.id.add_ll))
        pickSlot(add, from, to)
        tap(add.findViewById(R.id.repeat_ll))
        // next returns the start intent as well as the activity; the intent is needed to route the
        // repeat screen's result back to the add screen.
        val (i, repeat) = next(add, MoveSenseWeekDayRepeatActivity::class.java)
        // The row index is the day as it is stored in the schedule: day 6 lands in schedule[6]
        // (Sunday below) and day 0 in schedule[0] (Monday).
        row(repeat, day, R.id.checkBox).let { (it as CheckBox).isChecked = true }
        tap(repeat.findViewById(R.id.confirm_bt))
        // Robolectric does not pass a finished activity's result to its caller, so the repeat
        // screen's result intent is delivered here by hand.
        shadowOf(add).receiveResult(i, Activity.RESULT_OK, shadowOf(repeat).resultIntent)
        tap(add.findViewById(R.id.save_bt))
        // The add screen finishing is the sign that the save went through.
        waitFor("saved") { add.isFinishing }
    }

    /**
     * The end is exclusive. For example, bits(16, 24) = (1 shl 24) - (1 shl 16) = 0xFF0000, which
     * sets bits 16 to 23; from == to gives 0.
     */
    private fun bits(from: Int, to: Int) = (1L shl to) - (1L shl from)

    @Test
    fun motionDetectionIsSavedOnTheCamera() {
        val dev = homeCamera()
        val base = start(MoveSenseBaseActivity::class.java, Intent().putExtra("ivyDevice", dev))
        // No control is touched until the camera's motion config has loaded into the screen.
        waitFor("motion config") { base.pedestrianDetectConfig != null }
        base.findViewById<SwitchButton>(R.id.switch_button).isChecked = true
        waitFor("enabled") { held(24033).getInt("enable") == 1 }
        base.findViewById<RadioButton>(R.id.person_radio).performClick()
        waitFor("person detection") { held(32043).getInt("isEnable") == 1 }

        tap(base.findViewById(R.id.sensitivity_arrow))
        val rank = next(base, MoveSensitityRankActivity::class.java).second
        waitFor { rank.devMotionDetect != null }
        tap(rank.findViewById(R.id.high_rl))
        waitFor("sensitivity") { rank.isFinishing }
        tap(base.findViewById(R.id.interval_arrow))
        val interval = next(base, MoveIntervalSettingActivity::class.java).second
        waitFor { interval.devMotionDetect != null }
        tap(interval.findViewById(R.id.min_rl))
        // The min_rl choice is expected to store a trigger interval of 60.
        waitFor("interval") { held(24033).getInt("triggerInterval") == 60 }

        tap(base.findViewById(R.id.sense_plan_arrow))
        val plan = next(base, MoveSensePlansettingActivity1::class.java).second
        waitFor { plan.devMotionDetect != null }
        tap(plan.findViewById(R.id.all_day_rl))
        waitFor("all day") { schedule(24033) == List(7) { allDay } }
        // The plan's first row edits Sunday, which is schedule index 6, as the next wait checks.
        tap(row(plan, 0, R.id.layout_main))
        pickSlot(plan, 16, 24)
        waitFor("Sunday 08:00-12:00") { schedule(24033)[6] == bits(16, 24) }
        tap(row(plan, 0, R.id.delete_bt))
        waitFor("Sunday cleared") { schedule(24033)[6] == 0L }
        tap(plan.findViewById(R.id.add_rl))
        val (i, add) = next(plan, MoveSensePlanAddActivity::class.java)
        // Steps 40 to 44 are 20:00 to 22:00 (40 × 30 min = 20 h), repeated on day 6.
        addSlot(add, 40, 44, 6)
        assertEquals(bits(40, 44), schedule(24033)[6])
        // The cancelled, empty result shows that the plan lists the new slot without any data
        // coming back in the intent.
        shadowOf(plan).receiveResult(i, Activity.RESULT_CANCELED, null)
        waitFor("the added slot shown") { texts(plan.window.decorView).contains("20:00") }

        // A fresh screen reads the config from the camera again, so what it shows proves the
        // values were stored there.
        val again = start(MoveSenseBaseActivity::class.java, Intent().putExtra("ivyDevice", dev))
        waitFor("motion config") { again.pedestrianDetectConfig != null }
        val shown = texts(again.window.decorView)
        // The collected texts are used as the failure message.
        assertTrue(shown.toString(), shown.containsAll(listOf("高", "60s", "计划")))
        assertTrue(again.findViewById<SwitchButton>(R.id.switch_button).isChecked)
        assertTrue(again.findViewById<RadioButton>(R.id.person_radio).isChecked)
    }

    @Test
    fun areaKeepsItsSizeFromSaveToLoad() {
        val dev = homeCamera()
        val area = start(SetMoveSenseAreaActivity::class.java, Intent().putExtra("ivyDevice", dev))
        val crop = area.findViewById<CropImageView>(R.id.cropImageView)
        waitFor("area config") { area.devMotionDetect != null }
        // The area grid is ten columns wide, so one cell is a tenth of the view's width.
        val cell = crop.width / 10f
        fun touch(action: Int, x: Float) = crop.dispatchTouchEvent(
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, crop.height / 2f, 0)
        )
        // The right edge dragged to the middle: columns 0-4 of every row.
        touch(MotionEvent.ACTION_DOWN, crop.width - 1f)
        touch(MotionEvent.ACTION_MOVE, 5 * cell)
        touch(MotionEvent.ACTION_UP, 5 * cell)
        // Leaving the screen is what saves the area.
        area.onBackPressed()
        waitFor("saved") { area.isFinishing }
        val rows = held(24033).getJSONArray("area")
        // Columns 0 to 4 set in a row give 0b11111 = 31, and all ten rows are expected to carry
        // that value.
        assertEquals(List(10) { 31L }, List(rows.length()) { rows.getLong(it) })

        // The camera answers before the screen's first layout.
        val again = Robolectric.buildActivity(SetMoveSenseAreaActivity::class.java, Intent(app, SetMoveSenseAreaActivity::class.java).putExtra("ivyDevice", dev)).create()
        // Only create has run, so the config arrives before the view has a size; the frame must
        // still come out right once layout happens.
        waitFor("area config") { again.get().devMotionDetect != null }
        // After start, resume and visible lay the view out, the right edge should sit at 5 cells,
        // within half a pixel.
        assertEquals(5 * cell, again.start().resume().visible().get().findViewById<CropImageView>(R.id.cropImageView).frameRect.right, 0.5f)
        // This activity was built here rather than through start, so the test ends its life here.
        again.pause().stop().destroy()
    }

    @Test
    fun soundDetectionIsSavedOnTheCamera() {
        val dev = homeCamera()
        val statue = start(VoiceSenseStatueActivity::class.java, Intent().putExtra("ivyDevice", dev))
        waitFor("sound config") { statue.devAudioDetect != null }
        statue.findViewById<SwitchButton>(R.id.switch_button).isChecked = true
        waitFor("enabled") { held(32021).getInt("enable") == 1 }
        tap(statue.findViewById(R.id.sensitivity_arrow))
        val rank = next(statue, VoiceSensitityRankActivity::class.java).second
        waitFor { rank.devAudioDetect != null }
        tap(rank.findViewById(R.id.lowest_rl))
        // The lowest_rl choice is expected to store a sensitivity of 4.
        waitFor("sensitivity") { held(32021).getInt("sensitivity") == 4 }

        tap(statue.findViewById(R.id.sense_plan_arrow))
        val plan = next(statue, VoicePlanSettingActivity1::class.java).second
        waitFor { plan.devAudioDetect != null }
        tap(plan.findViewById(R.id.all_day_rl))
        waitFor("all day") { schedule(32021) == List(7) { allDay } }
        // Selecting Monday makes row 0 edit schedule[0], unlike the motion plan above.
        tap(plan.findViewById(R.id.monday_week))
        tap(row(plan, 0, R.id.layout_main))
        // Steps 0 to 16 are 00:00 to 08:00.
        pickSlot(plan, 0, 16)
        waitFor("Monday 00:00-08:00") { schedule(32021)[0] == bits(0, 16) }
        tap(plan.findViewById(R.id.add_rl))
        // Steps 36 to 48 are 18:00 to 24:00, added on day 0.
        addSlot(next(plan, VoiceSensePlanAddActivity::class.java).second, 36, 48, 0)
        // The OR checks that adding a slot keeps the edited one instead of replacing it.
        assertEquals(bits(0, 16) or bits(36, 48), schedule(32021)[0])

        val again = start(VoiceSenseStatueActivity::class.java, Intent().putExtra("ivyDevice", dev))
        waitFor("sound config") { again.devAudioDetect != null }
        val shown = texts(again.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("很低", "计划")))
        assertTrue(again.findViewById<SwitchButton>(R.id.switch_button).isChecked)
    }
}
