/*
 * Tests the photo album reached from the first camera row on the home screen. `album` adds a
 * camera for the account on the stub server and signs in. It then runs an optional step on the
 * main screen, writes the named files with timestamps one minute apart, newest first, and opens
 * the album. The first test selects, shares, saves to the gallery folder and deletes. The second
 * makes a real recording in the live view first. It then swipes and deletes in the picture viewer
 * and plays and seeks the recording. A `@Before` step clears FileProvider's cached roots so each
 * test's storage paths apply.
 */
package com.melrarel.cloudhome.activity.nvr

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.VideoView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.jaygoo.widget.RangeSeekBar
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.activity.online.OnlineActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.fragment.home.HomeFragment
import com.melrarel.cloudhome.fragment.photo.PhotoAlbumFragment
import com.melrarel.cloudhome.stubserver.Model
import com.melrarel.cloudhome.tapHomeRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.io.File

class PhotoAlbumTest : AppTest() {
    /**
     * The camera's MAC, which names its album folders under each media path.
     */
    private val mac = "00:62:6e:00:00:06"

    /** One process serves all tests: FileProvider keeps the storage roots of the first test that used it. */
    @Before
    fun freshFileProvider() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /** The album opened from the living-room camera's row, with [files] (newest first) taken before and [then] done on the main screen. */
    private fun album(vararg files: String, then: (MainActivity) -> Unit = {}): Pair<PhotoAlbumActivity, List<File>> {
        // Granted up front, so the album and downloads can use external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        account("13800000001", "pass1234")
        server.cloud.devices[mac] = Model.Device(90, server.cloud.accounts["13800000001"]!!.id, false, mac).apply {
            uid = "IVYHOME00000000000060Z"; name = "Living room"; username = "cloud_user"
            // The device password is stored Base64-encoded without line breaks.
            password = Base64.encodeToString("home-0006".toByteArray(), Base64.NO_WRAP)
        }
        val main = signedIn()
        // `then` runs before the listed files are written, so a live-view recording exists
        // alongside them.
        then(main)
        val taken = files.mapIndexed { i, name ->
            val dir = if (name.endsWith(".jpg")) Constant.IMAGE_PARENT_PATH else Constant.VIDEO_PARENT_PATH
            File("$dir/${Constant.OPENID}/$mac/$name").apply {
                // Each file gets 64 bytes, with the first listed file newest: file i is dated i
                // minutes before the base time.
                parentFile!!.mkdirs(); writeBytes(ByteArray(64) { it.toByte() }); setLastModified(1_700_000_000_000L - i * 60_000L)
            }
        }
        val list = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
            .findViewById<RecyclerView>(R.id.recycle_View)
        // Waits until row 0 is bound and shows its `ring_rl` view, which opens the album.
        waitFor("the home row") { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.ring_rl) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ring_rl).performClick()
        return open(started(main)) as PhotoAlbumActivity to taken
    }

    /** A recording taken in the live view, as a user takes it: the record button tapped, and tapped again. */
    private fun recordInLiveView(main: MainActivity) {
        ShadowBuild.setManufacturer("smartisan") // on the weak-device list: the soft decoder draws the frames
        tapHomeRow(main, R.id.play_rl)
        val live = Robolectric.buildActivity(OnlineActivity::class.java, started(main)).setup()
        val record = live.get().findViewById<CheckBox>(R.id.record_checkBox)
        // The live picture counts as shown once the progress layout is gone.
        waitFor("the live picture") { live.get().findViewById<View>(R.id.progress_ll).visibility == View.GONE }
        live.get().findViewById<View>(R.id.record_img).performClick()
        waitFor("recording") { record.isChecked }
        live.get().findViewById<View>(R.id.record_img).performClick()
        waitFor("the recording saved") { !record.isChecked }
        // The live screen is torn down before the album is opened.
        live.pause().stop().destroy()
    }

    private fun page(album: PhotoAlbumActivity): Pair<PhotoAlbumFragment, RecyclerView> {
        // Only the resumed PhotoAlbumFragment is the page on screen; the pager may keep others
        // alive.
        waitFor("the device page") { album.supportFragmentManager.fragments.any { it is PhotoAlbumFragment && it.isResumed } }
        val page = album.supportFragmentManager.fragments.first { it is PhotoAlbumFragment && it.isResumed } as PhotoAlbumFragment
        return page to page.requireView().findViewById(R.id.recycle_View)
    }

    private fun RecyclerView.img(i: Int): View {
        // Waits until the row has been bound before its image view is used.
        waitFor("row $i") { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView.findViewById(R.id.img)
    }

    @Test
    fun albumTabsListSelectShareSaveAndDelete() {
        val (album, files) = album("snap.jpg", "clip.mp4")
        // Two tabs: "all" and the camera's own page.
        waitFor("the tabs") { album.findViewById<ViewPager>(R.id.viewPager).adapter?.count == 2 }
        assertTrue(texts(album.window.decorView).containsAll(listOf("全部", "Living room")))
        val (page, list) = page(album)
        waitFor("the files") { list.adapter?.itemCount == 2 }

        // A long press selects the newest file, snap.jpg, before sharing.
        list.img(0).performLongClick()
        page.requireView().findViewById<View>(R.id.share_tv).performClick()
        val chooser = started(album)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent, whose stream is a content URI from the app's
        // FileProvider.
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.melrarel.cloudhome.fileprovider", stream.authority)

        val gallery = File(Constant.VIDEO_PARENT_DOWN_PATH)
        // Names already in the gallery folder are noted first, so only the new copies are
        // compared.
        val before = gallery.list()?.toSet() ?: emptySet()
        page.requireView().findViewById<View>(R.id.all_tv).performClick()
        page.requireView().findViewById<View>(R.id.download_tv).performClick()
        // Selecting all and saving adds one picture and one video to the gallery.
        assertEquals(setOf("jpg", "mp4"), (gallery.list()!!.toSet() - before).map { it.substringAfterLast('.') }.toSet())

        // Row 1 is clip.mp4, the older file, which is `files[1]`.
        list.img(1).performLongClick()
        page.requireView().findViewById<View>(R.id.delete_tv).performClick()
        latestDialog()!!.findViewById<View>(R.id.confirm_tv).performClick()
        assertFalse(files[1].exists())
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun pictureSwipesFullScreenAndVideoPlaysWithItsSeekBar() {
        val (album, files) = album("a.jpg", "b.jpg") { recordInLiveView(it) }
        val (_, list) = page(album)
        // Two pictures plus the recording from the live view.
        waitFor("the files") { list.adapter?.itemCount == 3 }
        // Row 1 is a.jpg. The viewer holds only pictures, so it pages over a.jpg and b.jpg.
        list.img(1).performClick()
        val photos = open(started(album)) as PhotoDetailsPagerActivity
        val pager = photos.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        pager.currentItem = 1
        // Page 1 is b.jpg, which is `files[1]`.
        assertEquals(files[1].path, photos.currentItem.path)
        photos.findViewById<View>(R.id.delete_tv).performClick()
        latestDialog()!!.findViewById<View>(R.id.confirm_tv).performClick()
        assertFalse(files[1].exists())
        // The viewer drops the deleted picture.
        assertEquals(1, pager.adapter!!.count)

        // Row 0 is the entry the test expects to be the recording.
        list.img(0).performClick()
        val video = Robolectric.buildActivity(VideoDetailsActivity::class.java, started(album)).setup().get()
        val view = video.findViewById<VideoView>(R.id.videoView)
        val bar = video.findViewById<RangeSeekBar>(R.id.video_seekBar)
        // the camera writes a frame a second: the bar spans the whole seconds recorded
        waitFor("the video playing") { bar.rightSeekBar.progress >= 1_000f && bar.rightSeekBar.progress == view.duration.toFloat() && view.isPlaying }
        waitFor("the seek bar laid out") { bar.width > 0 }
        // A down and up at half the bar's width taps the middle.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.width / 2f, 1f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.width / 2f, 1f, 0))
        // Playback must land within 200 ms of half the bar's range.
        waitFor("the seek to the middle") { Math.abs(view.currentPosition - bar.rightSeekBar.progress / 2) < 200 }
        video.findViewById<View>(R.id.play_sate_img).performClick()
        // The play-state button pauses the video.
        assertFalse(view.isPlaying)
    }
}
