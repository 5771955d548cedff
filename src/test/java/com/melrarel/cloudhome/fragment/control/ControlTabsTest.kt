/*
 * Drives the four tabs under OnlineActivity's live view against one camera written directly into
 * the server's device map: the PTZ pad with preset saving, the preset list, today's recordings and
 * the function tiles. liveView signs in, taps the home row's play button and builds OnlineActivity
 * from the intent that tap started, keeping its controller so that leave can shut the activity
 * down after each test. Camera state is read back with ask, preset names through presets(), and
 * PTZ commands through IvyDevice.lastPtz. waitFor polls each result until it shows.
 */
package com.melrarel.cloudhome.fragment.control

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ivyio.sdk.IvyDevice
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.backplay.SdCardBackPlayActivity
import com.melrarel.cloudhome.activity.online.OnlineActivity
import com.melrarel.cloudhome.activity.sense.MoveSenseBaseActivity
import com.melrarel.cloudhome.activity.sense.VoiceSenseStatueActivity
import com.melrarel.cloudhome.activity.setting.CameraSettingActivity
import com.melrarel.cloudhome.adapter.safe.PlaybackRecordEntity
import com.melrarel.cloudhome.ask
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.entity.TaggleEntity
import com.melrarel.cloudhome.setCameraClock
import com.melrarel.cloudhome.stubserver.Model
import com.melrarel.cloudhome.tapHomeRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration
import java.util.Calendar

/** The tabs under the live view: PTZ pad, presets, today's recordings, function tiles. */
class ControlTabsTest : AppTest() {
    private val uid = "IVYHOME00000000000060Z"
    private val mac = "00:62:6e:00:00:06"
    /**
     * Set only by liveView; the isInitialized check in leave covers tests that fail before it
     * runs.
     */
    private lateinit var controller: ActivityController<OnlineActivity>

    /** Leaves the live view: its decode and event threads stop (they would run the clock of later tests). */
    @After
    fun leave() {
        // The lifecycle is run down in order: pause, then stop, then destroy.
        if (this::controller.isInitialized) controller.pause().stop().destroy()
    }

    private fun liveView(): OnlineActivity {
        ShadowBuild.setManufacturer("smartisan") // on the weak-device list: the soft decoder draws the frames
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        account("13800000001", "pass1234")
        // The device row goes straight into the server for the account made just above, with the
        // camera's uid, a name and its credentials.
        server.cloud.devices[mac] = Model.Device(90, server.cloud.accounts["13800000001"]!!.id, false, mac).apply {
            uid = this@ControlTabsTest.uid; name = "Living room"; username = "cloud_user"
            // NO_WRAP keeps the encoded password free of line breaks.
            password = Base64.encodeToString("home-0006".toByteArray(), Base64.NO_WRAP)
        }
        val main = signedIn()
        tapHomeRow(main, R.id.play_rl)
        // The activity is built from the intent that the play tap started and taken through setup;
        // the controller is kept for leave.
        controller = Robolectric.buildActivity(OnlineActivity::class.java, started(main)).setup()
        return controller.get()
    }

    /**
     * The reply's point array is copied into a list of its strings, in the order the camera gives
     * them.
     */
    private fun presets(): List<String> = ask(26029, """{"cmd":24}""").getJSONArray("point").let { a -> List(a.length()) { a.getString(it) } }

    /** Taps the tab [radio] and returns the page of type [T] once it is shown. */
    private inline fun <reified T : Fragment> tab(online: OnlineActivity, radio: Int): T {
        // Waits until a page of type T has a view, taps the radio, and then returns that page's
        // instance from the fragment manager.
        waitFor("the tabs") { online.supportFragmentManager.fragments.any { it is T && it.view != null } }
        online.findViewById<View>(radio).performClick()
        return online.supportFragmentManager.fragments.first { it is T } as T
    }

    private fun RecyclerView.row(i: Int): View {
        // Rows exist only once the list has laid them out; the wait ends when position i has a
        // holder.
        waitFor("row $i") { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The next screen [from] starts (permission requests go by). */
    private fun next(from: Activity): String? {
        var intent = started(from)
        // Intents with no component are skipped until one names a screen.
        while (intent.component == null) intent = started(from)
        return intent.component!!.className
    }

    /** Presses [v] at [x] and releases it, waiting for the camera to get [down], then [up]. */
    private fun press(v: View, down: Int, up: Int, x: Float = v.width / 2f) {
        for ((action, cmd) in listOf(MotionEvent.ACTION_DOWN to down, MotionEvent.ACTION_UP to up)) {
            // Both events carry time 0 and sit at the view's vertical middle; only the action and
            // x differ.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, v.height / 2f, 0))
            // Each event waits for the camera's last PTZ cmd to match: for the pad's left, 4 on
            // down and 0 on up.
            waitFor("PTZ $cmd") { IvyDevice.lastPtz(uid).optInt("cmd", -1) == cmd }
        }
    }

    @Test
    fun ptzPadMovesZoomsFocusesAndSavesPresetsWithPictures() {
        // 12 saved places besides the camera's 4 fixed ones: the next save pushes the oldest out
        val saved = List(12) { (1600000000000L + it).toString() }
        saved.forEach { ask(26029, """{"cmd":21,"name":"$it"}""") }
        val online = liveView()
        // A picture for the oldest place, so that the test can see it removed once that place is
        // pushed out.
        File(Constant.COLLECTION_IMAGE_PARENT_PATH, "${saved[0]}.jpg").writeBytes(byteArrayOf(1))
        val control = tab<ControlFragment>(online, R.id.radio0)
        val root = control.requireView()
        val pad = root.findViewById<View>(R.id.pv)
        // The cover file for this MAC shows that video has arrived.
        waitFor("the pad and the video") { pad.width > 0 && File(Constant.IMAGE_COVER_PARENT_PATH, "$mac.jpg").exists() }
        pad.draw(Canvas(Bitmap.createBitmap(pad.width, pad.height, Bitmap.Config.ARGB_8888))) // shown on the screen
        // A tenth of the width from the left edge is the pad's left part.
        press(pad, 4, 0, pad.width * 0.1f) // left
        press(root.findViewById(R.id.fangda_tv), 11, 0) // zoom in
        press(root.findViewById(R.id.amplification_tv), 17, 18) // focus

        // The save is tapped only once ControlFragment holds both the preset list and the device
        // info.
        waitFor("the preset list") { control.resetPointList != null && control.devInfo != null }
        var collected = false
        val told = Observer<String> { collected = true }
        // The save is reported on LiveEventBus under that key; a forever observer catches it and
        // is removed right after.
        LiveEventBus.get("位置收藏成功", String::class.java).observeForever(told)
        root.findViewById<View>(R.id.location_collection_tv).performClick()
        waitFor("位置收藏成功") { collected }
        LiveEventBus.get("位置收藏成功", String::class.java).removeObserver(told)
        val now = presets() // the oldest saved place pushed out, the new one last, with its picture
        // 16 places: the camera's 4 fixed ones plus 12 saved, with one old place out and one new
        // place in.
        assertEquals(16, now.size)
        // Both the pushed-out name and its picture must be gone.
        assertFalse(saved[0] in now || File(Constant.COLLECTION_IMAGE_PARENT_PATH, "${saved[0]}.jpg").exists())
        assertTrue(File(Constant.COLLECTION_IMAGE_PARENT_PATH, "${now.last()}.jpg").length() > 0)
    }

    @Test
    fun presetsListedWithPicturesGoToAndDelete() {
        // Two saved places on top of the camera's four fixed ones.
        ask(26029, """{"cmd":21,"name":"1700000000001"}""")
        ask(26029, """{"cmd":21,"name":"1700000000002"}""")
        val online = liveView()
        val list = tab<LocationFragment>(online, R.id.radio1).requireView().findViewById<RecyclerView>(R.id.location_recycle_view)
        // Two rows for two saved places, so the fixed four are not listed.
        waitFor("the presets") { list.adapter?.itemCount == 2 }
        // The adapter's data are picture paths, one per saved place, under
        // COLLECTION_IMAGE_PARENT_PATH.
        assertEquals(Constant.COLLECTION_IMAGE_PARENT_PATH + "/1700000000001.jpg", (list.adapter as BaseQuickAdapter<*, *>).data[0])
        list.row(1).findViewById<View>(R.id.location_img).performClick()
        // Tapping row 1's picture sends a PTZ command naming that place.
        waitFor("going to the preset") { IvyDevice.lastPtz(uid).optString("name") == "1700000000002" }
        list.row(0).findViewById<View>(R.id.location_delete_icon).performClick()
        waitFor("the deletion") { list.adapter?.itemCount == 1 }
        // Deleting row 0 removes 1700000000001 from the camera, and the fixed four remain first.
        assertEquals(listOf("TopMost", "BottomMost", "LeftMost", "RightMost", "1700000000002"), presets())
    }

    @Test
    fun todaysRecordingsWithTheirTypes() {
        // the camera's clock stands at 23:00 today, so today holds more recordings than a page
        setCameraClock(Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0) })
        val online = liveView()
        val safe = tab<SafeFragment>(online, R.id.radio2)
        val list = safe.requireView().findViewById<RecyclerView>(R.id.recycle_View)
        waitFor("the recordings") { (list.adapter?.itemCount ?: 0) > 0 }
        val rows = (list.adapter as BaseQuickAdapter<*, *>).data.map { it as PlaybackRecordEntity }
        // One page is 40 rows.
        assertEquals(40, rows.size)
        // Newest first: the rows must already be in descending timesLine order.
        assertEquals(rows.sortedByDescending { it.timesLine }, rows)
        val labels = setOf("计划侦测录像", "移动侦测录像", "声音侦测录像")
        // Row 0's label must be one of the three recording types.
        assertTrue(labels.contains(list.row(0).findViewById<TextView>(R.id.type_tv).text.toString()))
    }

    @Test
    fun functionTilesOpenTheirScreensAndSleepToggles() {
        val online = liveView()
        val list = tab<OperatorFragment>(online, R.id.radio3).requireView().findViewById<RecyclerView>(R.id.recycle_View)
        // Five tiles.
        waitFor("the tiles") { list.adapter?.itemCount == 5 }
        fun tap(name: String) {
            // The clock moves on two seconds before each tap, so no two taps fall within two
            // seconds of each other.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
            // Tiles are found by name rather than by position.
            val i = (list.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { (it as TaggleEntity).name == name }
            list.row(i).performClick()
        }
        tap("移动侦测")
        assertEquals(MoveSenseBaseActivity::class.java.name, next(online))
        tap("声音侦测")
        assertEquals(VoiceSenseStatueActivity::class.java.name, next(online))
        tap("设置")
        assertEquals(CameraSettingActivity::class.java.name, next(online))
        // unpaid cloud service and a card in the camera: SD-card playback
        tap("回看")
        assertEquals(SdCardBackPlayActivity::class.java.name, next(online))
        // the tile shows what it read back: the next tap wakes the camera only once it shows asleep
        val sleeping = { (list.adapter as BaseQuickAdapter<*, *>).data.any { (it as TaggleEntity).name == "休眠" && it.isChecked } }
        tap("休眠")
        // Asleep means three things agree: camera state 1, the sleep_ll overlay shown and the tile
        // checked.
        waitFor("asleep") { ask(34039).getInt("state") == 1 && online.findViewById<View>(R.id.sleep_ll).visibility == View.VISIBLE && sleeping() }
        tap("休眠")
        // Awake means camera state 0, the overlay gone and the tile unchecked.
        waitFor("awake") { ask(34039).getInt("state") == 0 && online.findViewById<View>(R.id.sleep_ll).visibility == View.GONE && !sleeping() }
    }
}
