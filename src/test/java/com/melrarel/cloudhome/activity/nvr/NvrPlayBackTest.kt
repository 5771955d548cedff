package com.melrarel.cloudhome.activity.nvr

import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType0
import com.jaygoo.widget.RangeSeekBar
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.NVR
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.bind
import com.melrarel.cloudhome.nextScreen
import com.melrarel.cloudhome.tapHomeRow
import org.junit.Assert.assertTrue
import org.junit.Test

class NvrPlayBackTest : AppTest() {

    private fun records(a: NvrPlayBackActivity) = a.mAdapter!!.data.map { it as PlaybackRecordListInfoArgsType0 }

    private fun tap(list: RecyclerView, position: Int, id: Int) {
        waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
    }

    @Test
    fun chosenChannelAndTypeListedAndPlayed() {
        Settings.System.putInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
        bind(NVR)
        val main = signedIn()
        tapHomeRow(main, R.id.bp_rl)
        val pb = open(nextScreen(main)) as NvrPlayBackActivity
        waitFor("the newest record of channel 0 playing") { pb.isPlaying && pb.currentPlayData == pb.mAdapter!!.data[0] }

        pb.findViewById<CheckBox>(R.id.channel_tv).isChecked = true
        tap(pb.channelPop!!.contentView.findViewById(R.id.channel_recycleView), 1, R.id.item_channel_tv)
        pb.findViewById<CheckBox>(R.id.type_tv).isChecked = true
        pb.pop.contentView.findViewById<View>(R.id.alert_tv).performClick()
        pb.findViewById<View>(R.id.search).performClick()
        waitFor("channel 1's alarm records") { pb.mAdapter!!.data.isNotEmpty() && records(pb).all { it.channel == 1 } }
        assertTrue(records(pb).all { it.recordType != 2 } && records(pb).zipWithNext().all { it.first.sTime > it.second.sTime })

        val second = pb.mAdapter!!.data[1]
        tap(pb.findViewById(R.id.recycle_View), 1, R.id.item_ll)
        waitFor("the second record playing") { pb.currentPlayData == second && pb.isPlaying }
        val play = pb.findViewById<CheckBox>(R.id.play_checkBox)
        play.performClick()
        waitFor("paused") { !pb.isPlaying && !play.isChecked }
        play.performClick()
        waitFor("resumed") { pb.isPlaying && play.isChecked }
        val bar = pb.findViewById<RangeSeekBar>(R.id.line_progress)
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.width * 0.99f, 1f, 0))
        }
        waitFor("playing near the end") { bar.leftSeekBar.progress >= 98 }
        waitFor("closed at the end of the record") { !pb.isPlaying && !play.isChecked && bar.leftSeekBar.progress == 0f }
    }
}
