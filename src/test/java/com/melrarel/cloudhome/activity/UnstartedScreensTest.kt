/*
 * Opens screens that no other screen starts, each launched directly with the extras it reads, and
 * checks what each shows or does. These cover a demo list, a photo grid with its detail view, two
 * pager demos, a saved-video player, a web shop page and an SD playback title, plus the home list
 * adapter on a bare activity. `rows` waits until a list has exactly the expected number of
 * laid-out rows. `saved` writes small files into the user and device folders the photo and video
 * screens read.
 */
package com.melrarel.cloudhome.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.exoplayer2.ui.PlayerView
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.backplay.BackPlayActivity
import com.melrarel.cloudhome.activity.nvr.VideoDetails2Activity
import com.melrarel.cloudhome.activity.nvr.pager2demo.Pager2DemoActivity
import com.melrarel.cloudhome.activity.online.TryActivity
import com.melrarel.cloudhome.adapter.home.HomeVideoListAdapterX
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.entity.PhotoEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The screens nothing in the app starts, each from its own start with the extras it reads. */
class UnstartedScreensTest : AppTest() {

    /**
     * Waits until the adapter holds exactly `count` items and the last one has a view holder, then
     * returns the item views in adapter order. If the count never matches, or the last row is
     * never laid out, `waitFor` fails.
     */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        waitFor("$count rows") { list.adapter?.itemCount == count && list.findViewHolderForAdapterPosition(count - 1) != null }
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** A saved file under the signed-in user's folder of [root], as the live view saves them. */
    private fun saved(root: String, name: String) = File(app.getExternalFilesDir(root), "u1/00:62:6e:00:00:01/$name").apply {
        // The `u1` and device folders don't exist at first, so `mkdirs` runs before the write. 16
        // zero bytes make the file non-empty.
        parentFile!!.mkdirs(); writeBytes(ByteArray(16))
    }

    @Test
    fun demoListEmptiesOnPictureTapAndBackRefills() {
        // The demo screen starts with two rows.
        val demo = launch(DemoActivity::class.java)
        val list = demo.findViewById<RecyclerView>(R.id.recycle_View)
        // Tapping the first row's picture empties the list. The back button then brings both rows
        // back.
        rows(list, 2)[0].findViewById<View>(R.id.current_img).performClick()
        assertEquals(0, list.adapter!!.itemCount)
        demo.findViewById<View>(R.id.back_img).performClick()
        rows(list, 2)
    }

    @Test
    fun photoGridOpensTheTappedImageWhoseDeletionShowsTheOther() {
        // These globals are read by the grid when it scans folders, so they are set before
        // `launch`. `OPENID` `u1` matches the folder that `saved` writes into.
        Constant.OPENID = "u1"
        Constant.IMAGE_PARENT_PATH = app.getExternalFilesDir("Images")!!.absolutePath
        Constant.VIDEO_PARENT_PATH = app.getExternalFilesDir("Videos")!!.absolutePath
        val images = listOf(saved("Images", "1.jpg"), saved("Images", "2.jpg"))
        saved("Videos", "3.mp4")
        // A loose file in the user's folder, beside the device's folder, holds no pictures.
        File(Constant.IMAGE_PARENT_PATH, "u1/loose.jpg").writeBytes(ByteArray(16))
        val grid = launch(PhotoMulitActivity::class.java)
        // Three tiles are expected: the two images and the one video. The loose file under `u1`
        // adds none.
        val tiles = rows(grid.findViewById(R.id.recycle_View), 3)
        val shown = (grid.findViewById<RecyclerView>(R.id.recycle_View).adapter as com.melrarel.cloudhome.adapter.PhotoMultiAdapter).data
        assertTrue(shown.map { it.path }.containsAll(images.map { it.absolutePath }))
        // Images carry type 1 in the grid's data; `PhotoEntity(…, 2, …)` below is used for a clip.
        // The row of the second image is looked up by path, since the grid's order isn't asserted.
        val tapped = shown.indexOfFirst { it.type == 1 && it.path == images[1].absolutePath }
        tiles[tapped].findViewById<View>(R.id.img).performClick()
        // The tap starts the detail screen for that image, and `open` brings it up.
        val details = open(started(grid))
        details.findViewById<View>(R.id.delete_tv).performClick()
        // Confirms the delete dialog that `delete_tv` opened.
        latestDialog()!!.findViewById<View>(R.id.confirm_tv).performClick()
        assertFalse(images[1].exists())
        // Only the tapped file is removed. The detail screen stays open, now on the remaining
        // image.
        assertTrue(images[0].exists() && !details.isFinishing)
    }

    @Test
    fun tryPagerLeavesFullScreenInPortrait() {
        val screen = launch(TryActivity::class.java)
        // The try pager holds three pages.
        assertEquals(3, screen.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        // The screen starts full screen. A change to portrait clears the flag, leaving the masked
        // value 0.
        assertTrue(screen.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        screen.onConfigurationChanged(Configuration(screen.resources.configuration).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertEquals(0, screen.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    @Test
    fun pager2DemoTellsTheSelectedPage() {
        val screen = launch(Pager2DemoActivity::class.java)
        screen.findViewById<ViewPager2>(R.id.viewPager2).currentItem = 1
        waitFor("the second page") { texts(screen.window.decorView).contains("我是Fragment2") }
        // Selecting page 1 shows its fragment text and toasts the position as "1".
        assertEquals("1", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun videoDetailsPlaysTheSavedClip() {
        // One process serves all tests: FileProvider keeps the storage roots of the first test that used it.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // The clip lives under `Videos/u1/<mac>/`, as the live view saves it.
        val clip = saved("Videos", "4.mp4")
        // The detail screen reads the `currentEntity` extra, here a clip with type 2.
        val screen = launch(VideoDetails2Activity::class.java, Intent().putExtra("currentEntity", PhotoEntity(clip.absolutePath, 2, false)))
        val player = screen.findViewById<PlayerView>(R.id.playerView).player!!
        assertTrue(player.playWhenReady)
        // The content URI comes from the app's file provider. The colons of the mac folder are
        // percent-encoded as `%3A`, while the rest of the path follows the file's place under
        // `Videos`.
        assertEquals("content://com.melrarel.cloudhome.fileprovider/files/Videos/u1/00%3A62%3A6e%3A00%3A00%3A01/4.mp4",
            player.currentMediaItem!!.playbackProperties!!.uri.toString())
        player.release() // the screen releases it only once destroyed
    }

    @Test
    fun shopAndSdPlaybackScreensShowTheirContent() {
        val shop = launch(MyShopActivity::class.java)
        // Only the start of the loaded URL is checked, since the query that follows is not fixed
        // by the test.
        assertTrue(shadowOf(shop.findViewById<WebView>(R.id.web_View)).lastLoadedUrl.startsWith("https://shop.example/search.htm"))
        assertEquals("SD卡回放", launch(BackPlayActivity::class.java).findViewById<TextView>(R.id.title_tv).text)
    }

    @Test
    fun homeListAdapterXShowsDevicesAndReportsChildTaps() {
        // A plain activity hosts the list, so the adapter is exercised without any app screen
        // around it.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host) }
        host.setContentView(list)
        // One online device named `客厅`, whose row must show that name and the online label.
        val adapter = HomeVideoListAdapterX(host, arrayListOf(DeviceEntity().apply { deviceName = "客厅"; isOnLine = true; macAddr = "m1" }))
        var tapped = -1
        // Only views registered through `addChildClickViewIds` reach the child click listener.
        // Without this line `tapped` would stay -1.
        adapter.addChildClickViewIds(R.id.play_rl)
        adapter.setOnItemChildClickListener { _, _, position -> tapped = position }
        list.adapter = adapter
        val row = rows(list, 1)[0]
        assertTrue(texts(row).containsAll(listOf("在线", "客厅")))
        row.findViewById<View>(R.id.play_rl).performClick()
        assertEquals(0, tapped)
    }
}
