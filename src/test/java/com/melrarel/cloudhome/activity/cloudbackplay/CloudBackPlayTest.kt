/*
 * Robolectric tests of the cloud playback screen, run against the stub server that `bind` fills
 * in. The first test shows that an unpaid camera gets a buy dialog, and that confirming it leads
 * to the cloud-service store. The second gives a paid camera two recorded clips. It then checks,
 * in this order, that the newest clip plays, that dragging the timeline switches to the earlier
 * clip, and that download and capture each leave a file in the album folders. `waitPlaying` moves
 * the shadow clock forward on every poll, so time-driven playback keeps advancing while the test
 * waits.
 */
package com.melrarel.cloudhome.activity.cloudbackplay

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dordato.playback.IvyCloudVideoView
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.HOME_CAM
import com.melrarel.cloudhome.HOME_CAM_MAC
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.bind
import com.melrarel.cloudhome.drag
import com.melrarel.cloudhome.entity.cloudbackplay.MyCloudServiceActivity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.fragment.home.HomeFragment
import com.melrarel.cloudhome.nextScreen
import com.melrarel.cloudhome.pathMediaStore
import com.melrarel.cloudhome.stubserver.Model
import com.melrarel.cloudhome.tapHomeRow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

class CloudBackPlayTest : AppTest() {

    /** waitFor with the clock running, as the player's thread keeps time by it. */
    private fun waitPlaying(what: String, condition: () -> Boolean) = waitFor(what) {
        // Each poll moves the clock 10 ms, so playback time advances only as fast as `waitFor`
        // keeps polling.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10))
        condition()
    }

    /**
     * Gives the size of the only file in the camera's album folder under the current OPENID. It
     * gives 0 when the folder is missing or holds zero files or more than one, so a check of `> 0`
     * also proves there is exactly one file.
     */
    private fun albumFile(dir: String) = File("$dir/${Constant.OPENID}/$HOME_CAM_MAC").listFiles()?.singleOrNull()?.length() ?: 0

    @Test
    fun unpaidDeviceIsOfferedTheStore() {
        bind(HOME_CAM)
        val home = signedIn().supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        waitFor("the camera listed") { home.adapter.data.isNotEmpty() }
        // The first home-list entry is passed as the "ivyDevice" extra, the same entry the home
        // screen would hand over.
        val cloud = launch(CloudBackPlayActivity::class.java, Intent().putExtra("ivyDevice", home.adapter.data[0] as DeviceEntity))
        // The dialog is matched by the start of its message, not just by being present, so an
        // unrelated dialog cannot satisfy the wait.
        waitFor("the buy dialog") { latestDialog()?.findViewById<TextView>(R.id.content_tv)?.text?.startsWith("您尚未购买云服务") == true }
        latestDialog()!!.findViewById<TextView>(R.id.confirm_tv).performClick()
        assertEquals(MyCloudServiceActivity::class.java.name, nextScreen(cloud).component!!.className)
    }

    @Test
    fun paidDeviceListsTheDayPlaysSeeksDownloadsAndSnaps() {
        val cam = bind(HOME_CAM)
        pathMediaStore()
        // The status is set on the stub model before signing in, so the app's first service query
        // already sees it.
        cam.serviceStatus = 3
        // Times are in seconds: two clips of 600 s each, starting 7200 s and 3600 s before now.
        val now = System.currentTimeMillis() / 1000
        cam.records.add(Model.CloudRecord(now - 7200, now - 6600, 1))
        cam.records.add(Model.CloudRecord(now - 3600, now - 3000, 2))
        val main = signedIn()
        tapHomeRow(main, R.id.bp_rl)
        val cloud = open(nextScreen(main)) as CloudBackPlayActivity
        val video = cloud.findViewById<IvyCloudVideoView>(R.id.videoView)
        waitPlaying("the newest clip of the day playing") {
            cloud.cloudAdapter.data.size == 2 && video.isVideoPlaying && cloud.currIvyVideo!!.startTime == now - 3600
        }
        // Multiplying by display density turns 65 dp into pixels, so the drag covers the same
        // number of ticks at any shadow density.
        drag(cloud.findViewById(R.id.timeLine), 0f, 65 * app.resources.displayMetrics.density) // 6.5 ticks of 10 minutes back
        waitPlaying("the earlier clip playing") { video.isVideoPlaying && cloud.currIvyVideo!!.startTime == now - 7200 }

        // The manufacturer reported by Build is changed before the download is tapped, so the
        // download runs under that value.
        ShadowBuild.setManufacturer("vivo")
        cloud.findViewById<View>(R.id.iv_down).performClick()
        // Playback must still be running once the download has finished, not only the file
        // present.
        waitPlaying("the clip downloaded into the album") { !cloud.isDownLoading && albumFile(Constant.VIDEO_PARENT_PATH) > 44 && video.isVideoPlaying }
        cloud.findViewById<View>(R.id.iv_capture).performClick()
        waitPlaying("the screenshot in the album") { albumFile(Constant.IMAGE_PARENT_PATH) > 0 }
    }
}
