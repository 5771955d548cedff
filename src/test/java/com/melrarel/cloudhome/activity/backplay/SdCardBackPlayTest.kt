/*
 * Plays SD card recordings of the home camera from its home list row: play, pause, resume, seek by
 * drag, download a record, then format the card. The intent that opened playback is reused for the
 * SD settings screen, so both act on the same device. After the format the playback list must be
 * read again empty, with a toast shown.
 */
package com.melrarel.cloudhome.activity.backplay

import android.widget.CheckBox
import android.widget.TextView
import com.jaygoo.widget.RangeSeekBar
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.HOME_CAM
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.bind
import com.melrarel.cloudhome.drag
import com.melrarel.cloudhome.nextScreen
import com.melrarel.cloudhome.setCameraClock
import com.melrarel.cloudhome.tap
import com.melrarel.cloudhome.tapHomeRow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

class SdCardBackPlayTest : AppTest() {

    @Test
    fun cardRecordsPlayPauseSeekDownloadAndFormat() {
        bind(HOME_CAM)
        setCameraClock(Calendar.getInstance()) // the camera keeps the phone's time
        val main = signedIn()
        tapHomeRow(main, R.id.bp_rl)
        val intent = nextScreen(main)
        val sd = open(intent) as SdCardBackPlayActivity
        // Waits until the newest record plays and the list holds more than one record, so that row
        // 1 used below exists.
        waitFor("the newest record playing") { sd.isPlaying() && sd.mAdapter!!.data.size > 1 }
        val play = sd.findViewById<CheckBox>(R.id.play_checkBox)
        play.performClick()
        waitFor("paused") { !sd.isPlaying() && !play.isChecked }
        play.performClick()
        waitFor("resumed") { sd.isPlaying() }
        val bar = sd.findViewById<RangeSeekBar>(R.id.line_progress)
        // Drags both thumbs to 60% of the bar's width to seek.
        drag(bar, bar.width * 0.6f, bar.width * 0.6f)
        // A progress of 61 or more shows playback moved on past the 60% seek point.
        waitFor("the bar following playback from the seek point", 30000) { bar.leftSeekBar.progress >= 61 }

        // Taps the download button of row 1.
        tap(sd.findViewById(R.id.recycle_View), 1, R.id.down_file)
        // The download counts as done once the file is non-empty and the download dialog has
        // closed.
        waitFor("the record downloaded") { sd.downFile?.length() ?: 0 > 0 && !sd.downDialog!!.isShowing }

        // The same intent with the settings class keeps the device extras.
        val settings = open(intent.setClass(app, SdCardSettingActivity::class.java))
        settings.findViewById<android.view.View>(R.id.formatSD_lv).performClick()
        latestDialog()!!.findViewById<TextView>(R.id.confirm_tv).performClick()
        // The format makes the playback screen reload its list, which ends up empty.
        waitFor("the list read again after the format") { sd.mAdapter!!.data.isEmpty() }
        assertEquals("暂无录像", ShadowToast.getTextOfLatestToast())
    }
}
