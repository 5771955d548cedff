/*
 * Checks the SD card screens of the home camera against the stored camera state that `held` reads
 * back. The card info screen shows capacities, and a format makes free space equal total space.
 * The recording config screen sends each switch change to the camera. The plan screens delete a
 * day's slot and add a new one through the time dialog and the weekday repeat screen, with results
 * passed back by hand through `receiveResult`. A new config screen then shows the saved switches.
 */
package com.melrarel.cloudhome.activity.backplay

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import com.jaygoo.widget.RangeSeekBar
import com.melrarel.cloudhome.CameraScreensTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.sense.MoveSenseWeekDayRepeatActivity
import com.melrarel.cloudhome.customs.LinearSwitchView
import com.melrarel.cloudhome.dialog.PlantimeRapDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SdCardTest : CameraScreensTest() {
    @Test
    fun sdCardInfoAndFormat() {
        val dev = homeCamera()
        val setting = start(SdCardSettingActivity::class.java, Intent().putExtra("ivyDevice", dev))
        // The card row opens the info screen. `next` returns the intent and the screen, and
        // `second` is the screen.
        tap(setting.findViewById(R.id.card_lv))
        val info = next(setting, SdCardMessageActivity::class.java).second
        waitFor("card info") { texts(info.window.decorView).contains("总容量:29G") }
        assertTrue(texts(info.window.decorView).contains("可用容量:23G"))

        tap(setting.findViewById(R.id.formatSD_lv))
        latestDialog()!!.findViewById<View>(R.id.confirm_tv).performClick()
        waitFor("formatted") { latestDialog()!!.isShowing && texts(latestDialog()!!.window!!.decorView).contains("格式化成功") }
        // After formatting, the free space equals the total space.
        assertEquals(held(26037).getLong("totalSpace"), held(26037).getLong("freeSpace"))
        // A new info screen reads the card again and shows the freed capacity.
        val again = start(SdCardMessageActivity::class.java, Intent().putExtra("ivyDevice", dev))
        waitFor("card info") { texts(again.window.decorView).contains("可用容量:29G") }
    }

    @Test
    fun scheduledRecordingIsSavedOnTheCamera() {
        val dev = homeCamera()
        val record = start(SdCardPlanRecordActivity::class.java, Intent().putExtra("ivyDevice", dev))
        // The screen loads its config from the camera before the switches can act.
        waitFor("record config") { record.config != null }
        assertTrue(texts(record.window.decorView).contains("全天候"))
        // Turning this switch off is expected to set `spaceFullMode` to 1.
        record.findViewById<LinearSwitchView>(R.id.cover_sw).setChecked(false)
        // Each switch sends the whole config on its own thread, so the second waits for the first.
        waitFor("overwrite") { held(28049).getInt("spaceFullMode") == 1 }
        record.findViewById<LinearSwitchView>(R.id.voice_sw).setChecked(false)
        waitFor("overwrite and audio off") { held(28049).getInt("spaceFullMode") == 1 && held(28049).getInt("isEnableAudio") == 0 }

        tap(record.findViewById(R.id.plan_status_aw))
        val (i, plan) = next(record, SdCardPlanSettingActivity::class.java)
        waitFor { plan.config != null }
        // Deleting row 0 clears the schedule entry at index 6, which the wait names Sunday.
        tap(row(plan, 0, R.id.del_img))
        waitFor("Sunday cleared") { held(28049).getJSONArray("schedule").getLong(6) == 0L }
        tap(plan.findViewById(R.id.add_rl))
        val (j, add) = next(plan, SdCardPlanAddActivity::class.java)
        tap(add.findViewById(R.id.add_ll))
        waitFor("time dialog") { add.supportFragmentManager.fragments.any { it is PlantimeRapDialog && it.dialog?.isShowing == true } }
        val d = (add.supportFragmentManager.fragments.first { it is PlantimeRapDialog } as DialogFragment).requireDialog()
        // Selects slots 18 to 44. The expected texts 09:00 and 22:00 show each slot is half an
        // hour.
        d.findViewById<RangeSeekBar>(R.id.seekBar).setProgress(18f, 44f)
        d.findViewById<View>(R.id.confirm_tv).performClick()
        tap(add.findViewById(R.id.repeat_ll))
        val (k, repeat) = next(add, MoveSenseWeekDayRepeatActivity::class.java)
        (row(repeat, 6, R.id.checkBox) as CheckBox).isChecked = true
        tap(repeat.findViewById(R.id.confirm_bt))
        // The repeat result is passed back by hand.
        shadowOf(add).receiveResult(k, Activity.RESULT_OK, shadowOf(repeat).resultIntent)
        tap(add.findViewById(R.id.save_bt))
        waitFor("saved") { add.isFinishing }
        // Slots 18 to 43 become set bits: (1 shl 44) minus (1 shl 18) sets 26 bits, bit 18 through
        // bit 43.
        assertEquals((1L shl 44) - (1L shl 18), held(28049).getJSONArray("schedule").getLong(6))
        // Cancelled results make the plan and record screens refresh from the camera.
        shadowOf(plan).receiveResult(j, Activity.RESULT_CANCELED, null)
        waitFor("the added slot shown") { texts(plan.window.decorView).containsAll(listOf("09:00", "22:00")) }
        plan.finish()
        shadowOf(record).receiveResult(i, Activity.RESULT_CANCELED, null)
        waitFor("plan mode") { texts(record.window.decorView).contains("计划模式") }
        record.findViewById<LinearSwitchView>(R.id.plan_sw).setChecked(false)
        // The plan switch turns recording off, stored as `isEnable` 0.
        waitFor("recording off") { held(28049).getInt("isEnable") == 0 }

        val again = start(SdCardPlanRecordActivity::class.java, Intent().putExtra("ivyDevice", dev))
        waitFor("record config") { again.config != null }
        // With recording off, the child options are hidden.
        assertFalse(again.findViewById<View>(R.id.child_ll).isShown)
        again.findViewById<LinearSwitchView>(R.id.plan_sw).setChecked(true)
        waitFor("recording on") { held(28049).getInt("isEnable") == 1 }
        assertTrue(texts(again.window.decorView).contains("计划模式"))
        // The audio switch stays off, as it was saved earlier.
        assertFalse(again.findViewById<LinearSwitchView>(R.id.voice_sw).isChecked)
    }
}
