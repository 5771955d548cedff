package com.melrarel.cloudhome.activity.cloudbackplay

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.dordato.playback.IvyCloudVideoView
import com.dordato.playback.TimeLineView
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.HOME_CAM
import com.melrarel.cloudhome.HOME_CAM_MAC
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.bind
import com.melrarel.cloudhome.entity.cloudbackplay.MyCloudServiceActivity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.fragment.home.HomeFragment
import com.melrarel.cloudhome.nextScreen
import com.melrarel.cloudhome.pathMediaStore
import com.melrarel.cloudhome.stubserver.Model
import com.melrarel.cloudhome.tapHomeRow
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

class CloudBackPlayTest : AppTest() {

    @Before
    fun autoRotateOff() {
        Settings.System.putInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
    }

    /** waitFor with the clock running: the player's thread keeps its time by it. */
    private fun waitPlaying(what: String, condition: () -> Boolean) = waitFor(what) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(10))
        condition()
    }

    @Test
    fun unpaidDeviceIsOfferedTheStore() {
        bind(HOME_CAM)
        val main = signedIn()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        waitFor("the camera listed") { home.adapter.data.isNotEmpty() }
        val cloud = launch(CloudBackPlayActivity::class.java, Intent().putExtra("ivyDevice", home.adapter.data[0] as DeviceEntity))
        waitFor("the buy dialog") { latestDialog()?.isShowing == true && texts(latestDialog()!!.window!!.decorView).any { it.contains("您尚未购买云服务") } }
        latestDialog()!!.findViewById<TextView>(R.id.confirm_tv).performClick()
        assertEquals(MyCloudServiceActivity::class.java.name, nextScreen(cloud).component!!.className)
    }

    @Test
    fun paidDeviceListsTheDayAndPlaysAClip() {
        val cam = bind(HOME_CAM)
        pathMediaStore()
        cam.serviceStatus = 3
        val now = System.currentTimeMillis() / 1000
        cam.records.add(Model.CloudRecord(now - 7200, now - 6600, 1))
        cam.records.add(Model.CloudRecord(now - 3600, now - 3000, 2))
        val main = signedIn()
        tapHomeRow(main, R.id.bp_rl)
        val cloud = open(nextScreen(main)) as CloudBackPlayActivity
        waitFor("the day's clips listed") { cloud.cloudAdapter.data.size == 2 }
        val video = cloud.findViewById<IvyCloudVideoView>(R.id.videoView)
        waitPlaying("the newest clip playing") { video.isVideoPlaying && cloud.currIvyVideo!!.startTime == now - 3600 }

        val timeLine = cloud.findViewById<TimeLineView>(R.id.timeLine)
        val t = SystemClock.uptimeMillis()
        val x = 65 * app.resources.displayMetrics.density // 6.5 ticks of 10 minutes back
        timeLine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 5f, 0))
        timeLine.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10f + x, 5f, 0))
        timeLine.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10f + x, 5f, 0))
        waitPlaying("the earlier clip playing") { video.isVideoPlaying && cloud.currIvyVideo!!.startTime == now - 7200 }

        ShadowBuild.setManufacturer("vivo")
        cloud.findViewById<View>(R.id.iv_down).performClick()
        val album = File(Constant.VIDEO_PARENT_PATH + "/" + Constant.OPENID + "/" + HOME_CAM_MAC)
        waitPlaying("the clip downloaded into the album") { album.listFiles()?.singleOrNull()?.length() ?: 0 > 44 }
        cloud.findViewById<View>(R.id.iv_capture).performClick()
        val shots = File(Constant.IMAGE_PARENT_PATH + "/" + Constant.OPENID + "/" + HOME_CAM_MAC)
        waitPlaying("the screenshot in the album") { shots.listFiles()?.singleOrNull()?.length() ?: 0 > 0 }
    }
}
