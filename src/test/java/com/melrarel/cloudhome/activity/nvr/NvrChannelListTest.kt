/*
 * Tests the NVR channel list in a fixed order. Playing channel 0 saves its first frame as the
 * cover, and starting channel 1 stops channel 0. A snapshot and a recording land in the album,
 * with the record timer shown and reset. Going full screen and back closes channel 1, then reopens
 * it on resume. The activity is kept as a controller so its lifecycle can be driven by hand. The
 * NVR's reply to the full screen's close is held back until the landscape screen is destroyed.
 */
package com.melrarel.cloudhome.activity.nvr

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordato.ipclibrary.common.Global
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.NVR
import com.melrarel.cloudhome.NVR_MAC
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.bind
import com.melrarel.cloudhome.fragment.nvrland.NvrLandLiveFragment
import com.melrarel.cloudhome.nextScreen
import com.melrarel.cloudhome.pathMediaStore
import com.melrarel.cloudhome.result
import com.melrarel.cloudhome.tapHomeRow
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.CountDownLatch

@GraphicsMode(GraphicsMode.Mode.NATIVE) // the first frame is read back into an RGB_565 bitmap
class NvrChannelListTest : AppTest() {

    /**
     * Null while the row has no bound view holder, so callers either wait or treat it as missing.
     */
    private fun NvrChannelListActivity.row(i: Int): View? =
        findViewById<RecyclerView>(R.id.recycle_View).findViewHolderForAdapterPosition(i)?.itemView

    /**
     * The test reads a visible play icon as that channel not playing. A missing row counts as
     * false.
     */
    private fun NvrChannelListActivity.playShown(i: Int) = row(i)?.findViewById<View>(R.id.play_img)?.visibility == View.VISIBLE

    /**
     * Empty files are left out, so only files with content count toward the album checks.
     */
    private fun files(dir: String) = File("$dir/${Constant.OPENID}/$NVR_MAC").listFiles()?.filter { it.length() > 0 }

    @Test
    fun oneChannelPlaysWithSnapshotRecordCoverAndFullScreen() {
        pathMediaStore()
        bind(NVR)
        val main = signedIn()
        tapHomeRow(main, R.id.play_rl)
        // The controller is kept, not just the activity, because the test later pauses, resumes
        // and destroys it itself.
        val screen = Robolectric.buildActivity(NvrChannelListActivity::class.java, nextScreen(main)).setup()
        val nvr = screen.get()
        // The stub NVR reports three channels.
        waitFor("the NVR's channels") { nvr.adapter!!.data.size == 3 }
        nvr.row(0)!!.findViewById<View>(R.id.play_img).performClick()
        // The cover is named after the channel entry's macAddr inside the cover folder.
        val cover = File(Constant.IMAGE_COVER_PARENT_PATH, "/" + nvr.adapter!!.data[0].macAddr + ".jpg")
        waitFor("the first frame saved as the cover") { nvr.currentNVRIPCInfo?.channel == 0 && cover.length() > 0 }
        nvr.row(1)!!.findViewById<View>(R.id.play_img).performClick()
        waitFor("channel 1 playing instead") { nvr.currentNVRIPCInfo?.channel == 1 && nvr.playShown(0) }

        // Row 1's `delete_dev` view is what the test expects to produce the snapshot.
        nvr.row(1)!!.findViewById<View>(R.id.delete_dev).performClick()
        waitFor("the snapshot in the album") { files(Constant.IMAGE_PARENT_PATH)?.size == 1 }
        val record = nvr.row(1)!!.findViewById<CheckBox>(R.id.record_img)
        val timer = nvr.row(1)!!.findViewById<TextView>(R.id.record_tv)
        record.isChecked = true
        // While recording, the timer is visible and has moved past 00:00.
        waitFor("the timer ticking") { timer.isShown && timer.text != "00:00" }
        record.isChecked = false
        waitFor("the recording in the album") { files(Constant.VIDEO_PARENT_PATH)?.size == 1 }
        // Stopping a recording hides the timer and puts it back to 00:00.
        waitFor("the timer reset") { !timer.isShown && timer.text == "00:00" }
        record.isChecked = true
        waitFor("the timer shown again") { timer.isShown && timer.text != "00:00" }
        record.isChecked = false

        nvr.row(1)!!.findViewById<View>(R.id.full_screen_img).performClick()
        // The channel screen is paused only after the landscape screen is set up, the order
        // Android uses when one screen covers another.
        val land = Robolectric.buildActivity(NvrLandChannelListActivity::class.java, nextScreen(nvr)).setup()
        screen.pause()
        // Pausing the channel screen closes channel 1, so its play icon shows again.
        waitFor("channel 1 closed") { nvr.playShown(1) }
        val live = land.get().supportFragmentManager.fragments.first { it.isResumed } as NvrLandLiveFragment
        val closing = CountDownLatch(1) // the NVR answers the full screen's close once it is gone
        // This task waits on the latch, holding back work queued behind it on `Global.single_es`
        // until `countDown` runs after the landscape screen is destroyed.
        Global.single_es.execute { closing.await() }
        land.get().onBackPressed()
        land.pause().stop().destroy()
        closing.countDown()
        // Once the held-back work runs, the live fragment must report that it is no longer
        // playing.
        waitFor("the close answered") { !live.isPlay }
        // Hands the landscape screen's result back to the channel screen under request code 811.
        result(nvr, 811, land.get())
        screen.resume()
        // On resume, channel 1 must be playing again, not just any channel.
        waitFor("channel 1 playing again") { !nvr.playShown(1) && nvr.currentNVRIPCInfo!!.channel == 1 }
        screen.pause().stop().destroy()
    }
}
