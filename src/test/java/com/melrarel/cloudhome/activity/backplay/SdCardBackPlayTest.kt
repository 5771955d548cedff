package com.melrarel.cloudhome.activity.backplay

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaygoo.widget.RangeSeekBar
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.HOME_CAM
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.bind
import com.melrarel.cloudhome.nextScreen
import com.melrarel.cloudhome.tapHomeRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SdCardBackPlayTest : AppTest() {

    private fun drag(bar: RangeSeekBar, fraction: Float) {
        val t = SystemClock.uptimeMillis()
        val x = bar.width * fraction
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 1f, 0))
    }

    @Test
    fun cardRecordsPlayPauseSeekAndDownload() {
        bind(HOME_CAM)
        val main = signedIn()
        tapHomeRow(main, R.id.bp_rl)
        val sd = open(nextScreen(main)) as SdCardBackPlayActivity
        waitFor("the newest record playing") { sd.isPlaying() }
        assertTrue(sd.mAdapter!!.data.size > 1)
        val play = sd.findViewById<CheckBox>(R.id.play_checkBox)
        play.performClick()
        waitFor("paused") { !sd.isPlaying() && !play.isChecked }
        play.performClick()
        waitFor("resumed") { sd.isPlaying() }
        val bar = sd.findViewById<RangeSeekBar>(R.id.line_progress)
        drag(bar, 0.6f)
        waitFor("playing from the seek point") { bar.leftSeekBar.progress >= 60 }

        val list = sd.findViewById<RecyclerView>(R.id.recycle_View)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.down_file).performClick()
        waitFor("the record downloaded") { sd.downFile?.length() ?: 0 > 0 && !sd.downDialog!!.isShowing }
    }

    @Test
    fun formattingTheCardEmptiesTheList() {
        bind(HOME_CAM)
        val main = signedIn()
        tapHomeRow(main, R.id.bp_rl)
        val intent = nextScreen(main)
        val sd = open(intent) as SdCardBackPlayActivity
        waitFor("records listed") { sd.mAdapter!!.data.isNotEmpty() }
        val settings = open(intent.setClass(app, SdCardSettingActivity::class.java))
        settings.findViewById<android.view.View>(R.id.formatSD_lv).performClick()
        latestDialog()!!.findViewById<TextView>(R.id.confirm_tv).performClick()
        waitFor("the list read again after the format") { sd.mAdapter!!.data.isEmpty() }
        assertEquals("暂无录像", ShadowToast.getTextOfLatestToast())
    }
}
