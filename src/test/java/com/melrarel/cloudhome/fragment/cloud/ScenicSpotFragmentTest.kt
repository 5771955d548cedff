/*
 * Checks the scenic spots page inside CloudPlayFragment's second tab against cameras held by the
 * server's VMS side. spot adds a camera under a catalog, 20220624 unless one is given, and only
 * that catalog's spots are listed. pull drags the SmartRefreshLayout down to reload after cameras
 * are added or cleared. The first test also follows a row tap to ScenicSpotActivity and its stream
 * address.
 */
package com.melrarel.cloudhome.fragment.cloud

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.activity.scenic.ScenicSpotActivity
import com.melrarel.cloudhome.entity.CatalogMessage
import com.melrarel.cloudhome.stubserver.Model.VmsCamera
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A tall screen, so the rows of the list all show. */
@Config(qualifiers = "h2000dp")
class ScenicSpotFragmentTest : AppTest() {

    private fun spot(id: String, name: String, catalog: String = "20220624") =
        server.vms.cameras.add(VmsCamera(id, name, catalog, 120.1, 30.2))

    /** A finger drags [v] down by 600 px and lifts. */
    private fun pull(v: View) {
        val t = SystemClock.uptimeMillis()
        // Each event's time is t plus its offset, so the drag spans 600 ms, from y 50 to y 650, at
        // the view's horizontal centre.
        fun touch(action: Int, dy: Int) = v.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, action, v.width / 2f, 50f + dy, 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        // Ten moves, 60 px apart: 60, 120 up to 600.
        for (dy in 60..600 step 60) touch(MotionEvent.ACTION_MOVE, dy)
        touch(MotionEvent.ACTION_UP, 600)
        // Two seconds of main-looper time pass after the lift before the caller waits for the
        // reloaded list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /** The scenic spots' page, as the cloud-play tab's second tab opens it. */
    private fun scenicPage(main: MainActivity): View {
        main.findViewById<View>(R.id.radio_play).performClick()
        // The strip's first child holds one view per tab, and index 1 is the second tab.
        val tabs = main.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(0) as ViewGroup
        tabs.getChildAt(1).performClick()
        // The page is found through CloudPlayFragment's child fragments, and each single() fails
        // if its fragment is missing or present twice.
        return main.supportFragmentManager.fragments.filterIsInstance<CloudPlayFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<ScenicSpotFragment>().single().requireView()
    }

    @Test
    fun catalogSpotsTapOpensLiveAndPullReloads() {
        spot("ipc-lake", "西湖")
        spot("ipc-hill", "灵隐")
        // A spot in another catalog must stay out of the list.
        spot("ipc-else", "别处", "20220701")
        val main = signedIn()
        val page = scenicPage(main)
        val list = page.findViewById<RecyclerView>(R.id.recycle_View)
        waitFor("the spots") { list.findViewHolderForAdapterPosition(1) != null }
        // Only the two spots of the default catalog are listed, in the order they were added.
        assertEquals(listOf("西湖", "灵隐"), texts(list))
        val picture = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.current_img)
        // The picture counts as loaded once its bitmap is as wide as the ImageView.
        waitFor("the spot's picture") { (picture.drawable as? BitmapDrawable)?.bitmap?.width == picture.width }

        shadowOf(main).clearNextStartedActivities() // the start's own permission requests
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.mmp).performClick()
        val live = started(main)
        // The tapped row's IpcListDTO travels in the intent as deviceEntity, and its ipcId names
        // the second spot.
        assertEquals("ipc-hill", (live.getSerializableExtra("deviceEntity") as CatalogMessage.IpcListDTO).ipcInfo.ipcId)
        val player = open(live) as ScenicSpotActivity
        waitFor("the stream address") { player.liveUrl != null }
        assertTrue(player.liveUrl!!.contains("/vms/live?deviceID=ipc-hill"))
        // Frames are taken as shown once no text remains in the player's window.
        waitFor("the live frames") { texts(player.window.decorView).isEmpty() }

        spot("ipc-tower", "雷峰塔")
        pull(page.findViewById<SmartRefreshLayout>(R.id.smart_layout))
        // Three rows: the two earlier spots of the catalog and the one just added.
        waitFor("the new spot") { list.adapter!!.itemCount == 3 }
    }

    @Test
    fun anEmptiedCatalogShowsItsEmptyTextOverTheOldRows() {
        spot("ipc-lake", "西湖")
        val page = scenicPage(signedIn())
        waitFor("the spot") { texts(page).contains("西湖") }

        // After every camera is cleared and the list pulled again, the empty text must replace the
        // old rows rather than sit above them.
        server.vms.cameras.clear()
        pull(page.findViewById<SmartRefreshLayout>(R.id.smart_layout))
        waitFor("the empty text") { texts(page).contains("暂无景点开放云播功能") }
        assertFalse(texts(page).contains("西湖"))
    }
}
