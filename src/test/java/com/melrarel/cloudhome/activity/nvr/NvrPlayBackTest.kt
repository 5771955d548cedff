/*
 * Tests NVR playback against the stub SDK. Channel 0's newest record plays first, and pause and
 * resume work, leaving one live draw thread. Choosing channel 1 and the alert type lists only
 * channel 1 records, newest first. Opening them leaves only channel 1's playback open on the NVR
 * handle. Seeking near the end closes playback and resets the bar. A pause-resume cycle must still
 * leave a single auto-rotate observer.
 */
package com.melrarel.cloudhome.activity.nvr

import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType0
import com.dordato.ipclibrary.video.PBVideoSurfaceViewNVR
import com.ivyio.sdk.IvyIoSdkJni
import com.jaygoo.widget.RangeSeekBar
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.NVR
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.bind
import com.melrarel.cloudhome.drag
import com.melrarel.cloudhome.nextScreen
import com.melrarel.cloudhome.tap
import com.melrarel.cloudhome.tapHomeRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NvrPlayBackTest : AppTest() {

    @Test
    fun chosenChannelAndTypeListedAndPlayed() {
        bind(NVR)
        val main = signedIn()
        tapHomeRow(main, R.id.bp_rl)
        val screen = Robolectric.buildActivity(NvrPlayBackActivity::class.java, nextScreen(main)).setup()
        val pb = screen.get()
        // This re-reads the adapter on every call, so each check sees the current list.
        val records = { pb.mAdapter!!.data.map { it as PlaybackRecordListInfoArgsType0 } }
        val video = pb.findViewById<PBVideoSurfaceViewNVR>(R.id.pb_Video)
        val loading = pb.findViewById<View>(R.id.jiazai_ll)
        // `framePTS` divided by 1000 is compared with the record's start and end. For example,
        // sTime 100, eTime 160 and framePTS 130500 give 130, which is inside; 160 itself falls
        // outside.
        val playing = { r: PlaybackRecordListInfoArgsType0 -> pb.isPlaying && !loading.isShown && video.framePTS / 1000 in r.sTime until r.eTime }
        // Index 0 is the newest record, since lists are ordered by start time descending.
        waitFor("the newest record of channel 0 playing") { records().isNotEmpty() && playing(records()[0]) }
        val play = pb.findViewById<CheckBox>(R.id.play_checkBox)
        play.performClick()
        waitFor("paused") { !pb.isPlaying && !play.isChecked }
        play.performClick()
        waitFor("resumed") { pb.isPlaying && play.isChecked }
        // opened again from the start: the draw thread of the first open has ended
        assertEquals(1, Thread.getAllStackTraces().keys.count { it.isAlive && it.javaClass.name.endsWith("NVR\$DrawThread") })

        pb.findViewById<CheckBox>(R.id.channel_tv).isChecked = true
        // Checking the channel box opens `channelPop`, and row 1 of its list picks channel 1.
        tap(pb.channelPop!!.contentView.findViewById(R.id.channel_recycleView), 1, R.id.item_channel_tv)
        pb.findViewById<CheckBox>(R.id.type_tv).isChecked = true
        // Checking the type box opens `pop`, where `alert_tv` picks the alert type.
        pb.pop.contentView.findViewById<View>(R.id.alert_tv).performClick()
        pb.findViewById<View>(R.id.search).performClick()
        waitFor("channel 1's alarm records") { records().isNotEmpty() && records().all { it.channel == 1 } }
        // No record of type 2 is listed, and start times strictly fall down the list.
        assertTrue(records().all { it.recordType != 2 } && records().zipWithNext().all { it.first.sTime > it.second.sTime })

        waitFor("the newest alarm record playing") { playing(records()[0]) }
        // `openPlaybacks` lists the channels with playback open on this video's NVR handle, so
        // channel 0's playback must already be closed.
        assertEquals("channel 0's record closed on the NVR", listOf(1), IvyIoSdkJni.openPlaybacks(video.nvrHandlerNO))
        tap(pb.findViewById(R.id.recycle_View), 1, R.id.item_ll)
        waitFor("the second record playing") { playing(records()[1]) }
        val bar = pb.findViewById<RangeSeekBar>(R.id.line_progress)
        // Drags to 99% of the bar's width, so playback runs out soon after.
        drag(bar, bar.width * 0.99f, bar.width * 0.99f)
        waitFor("playing near the end") { bar.leftSeekBar.progress >= 98 }
        // At the end of the record, playback stops, the play box clears and the bar returns to 0.
        waitFor("closed at the end of the record") { !pb.isPlaying && !play.isChecked && bar.leftSeekBar.progress == 0f }

        screen.pause().resume()
        val rotation = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)
        // A pause-resume cycle must not register a second observer on the auto-rotate setting.
        assertEquals("auto-rotate watched once", 1, shadowOf(pb.contentResolver).getContentObservers(rotation).size)
    }
}
