package com.melrarel.cloudhome.activity.nvr

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.NVR
import com.melrarel.cloudhome.NVR_MAC
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.bind
import com.melrarel.cloudhome.nextScreen
import com.melrarel.cloudhome.result
import com.melrarel.cloudhome.pathMediaStore
import com.melrarel.cloudhome.tapHomeRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NvrChannelListTest : AppTest() {

    private fun row(a: NvrChannelListActivity, i: Int): View =
        a.findViewById<RecyclerView>(R.id.recycle_View).findViewHolderForAdapterPosition(i)!!.itemView

    private fun playShown(a: NvrChannelListActivity, i: Int) = a.findViewById<RecyclerView>(R.id.recycle_View)
        .findViewHolderForAdapterPosition(i)?.itemView?.findViewById<View>(R.id.play_img)?.visibility == View.VISIBLE

    private fun files(dir: String) = File(dir).listFiles()?.size ?: 0

    @Test
    fun oneChannelPlaysWithSnapshotRecordAndCover() {
        bind(NVR)
        pathMediaStore()
        val main = signedIn()
        tapHomeRow(main, R.id.play_rl)
        val nvr = open(nextScreen(main)) as NvrChannelListActivity
        waitFor("the NVR's channels") { nvr.adapter!!.data.size == 3 }
        row(nvr, 0).findViewById<View>(R.id.play_img).performClick()
        waitFor("channel 0 playing") { nvr.currentNVRIPCInfo?.channel == 0 }
        val cover = File(Constant.IMAGE_COVER_PARENT_PATH, "/" + nvr.adapter!!.data[0].macAddr + ".jpg")
        waitFor("the first frame saved as the cover") { cover.length() > 0 }

        row(nvr, 1).findViewById<View>(R.id.play_img).performClick()
        waitFor("channel 1 playing instead") { nvr.currentNVRIPCInfo?.channel == 1 }
        assertEquals(View.VISIBLE, row(nvr, 0).findViewById<View>(R.id.play_img).visibility)

        val album = Constant.IMAGE_PARENT_PATH + "/" + Constant.OPENID + "/" + NVR_MAC
        row(nvr, 1).findViewById<View>(R.id.delete_dev).performClick()
        waitFor("the snapshot in the album") { files(album) == 1 }

        val record = row(nvr, 1).findViewById<CheckBox>(R.id.record_img)
        val timer = row(nvr, 1).findViewById<TextView>(R.id.record_tv)
        record.isChecked = true
        waitFor("the timer ticking") { timer.isShown && timer.text != "00:00" }
        record.isChecked = false
        val videos = Constant.VIDEO_PARENT_PATH + "/" + Constant.OPENID + "/" + NVR_MAC
        waitFor("the recording in the album") { files(videos) == 1 && File(videos).listFiles()!![0].length() > 0 }
        waitFor("the timer reset") { !timer.isShown && timer.text == "00:00" }
        record.isChecked = true
        waitFor("the timer shown again") { timer.isShown && timer.text != "00:00" }
    }

    @Test
    fun leavingClosesThePlayingChannelAndFullScreenComesBackToIt() {
        bind(NVR)
        val main = signedIn()
        tapHomeRow(main, R.id.play_rl)
        val screen = Robolectric.buildActivity(NvrChannelListActivity::class.java, nextScreen(main)).setup()
        val nvr = screen.get()
        waitFor("the NVR's channels") { nvr.adapter!!.data.size == 3 }
        row(nvr, 1).findViewById<View>(R.id.play_img).performClick()
        waitFor("channel 1 playing") { nvr.currentNVRIPCInfo?.channel == 1 }

        row(nvr, 1).findViewById<View>(R.id.full_screen_img).performClick()
        val landIntent = nextScreen(nvr)
        val land = Robolectric.buildActivity(NvrLandChannelListActivity::class.java, landIntent).setup().get()
        screen.pause()
        waitFor("channel 1 closed") { playShown(nvr, 1) }
        land.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(land).resultCode)
        result(nvr, 811, land)
        screen.resume()
        waitFor("channel 1 playing again") { !playShown(nvr, 1) && nvr.currentNvrView != null }
        assertTrue(nvr.currentNVRIPCInfo!!.channel == 1)
    }
}
