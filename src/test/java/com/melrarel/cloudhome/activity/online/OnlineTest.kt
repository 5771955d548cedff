/*
 * Drives one camera's live-view screen end to end against the stub cloud. liveView seeds two
 * accounts and a device, signs in, taps the home row and builds OnlineActivity from the intent
 * that tap started. Each test then polls with waitFor for effects that arrive from background
 * threads: files in the cover and album folders, view visibility, or the values ask returns for a
 * command number. The controller is kept in a field so leave can tear the activity down after
 * every test.
 */
package com.melrarel.cloudhome.activity.online

import android.Manifest
import android.content.pm.ActivityInfo
import android.util.Base64
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import com.dordato.ipclibrary.model.IvyCamera
import com.ivyio.sdk.IvyIoSdkJni
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.ask
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.stubserver.Model
import com.melrarel.cloudhome.tapHomeRow
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import java.io.File

class OnlineTest : AppTest() {
    private val uid = "IVYHOME00000000000060Z"
    /**
     * The MAC is the device's key in the stub and also names its cover file and its album folders
     * below.
     */
    private val mac = "00:62:6e:00:00:06"
    private lateinit var controller: ActivityController<OnlineActivity>

    /**
     * The living-room camera bound to the signed-in user (or, with [controlDev], shared with them by
     * another user): its row in the home list opens the live view.
     */
    private fun liveView(controlDev: Boolean? = null): OnlineActivity {
        ShadowBuild.setManufacturer("smartisan") // on the weak-device list: the soft decoder draws the frames
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        account("13800000001", "pass1234")
        account("13800000002", "pass1234")
        // Without controlDev the first account owns the camera. With it, the second account owns
        // it and the first, the one that signs in, becomes a member carrying the controlDev flag.
        val owner = server.cloud.accounts[if (controlDev == null) "13800000001" else "13800000002"]!!
        server.cloud.devices[mac] = Model.Device(90, owner.id, false, mac).apply {
            uid = this@OnlineTest.uid; name = "Living room"; username = "cloud_user"
            // NO_WRAP keeps a trailing line break out of the stored password string.
            password = Base64.encodeToString("home-0006".toByteArray(), Base64.NO_WRAP)
            if (controlDev != null) members.add(Model.Member(server.cloud.accounts["13800000001"]!!, "", true, controlDev, 30))
        }
        val main = signedIn()
        tapHomeRow(main, R.id.play_rl)
        // started(main) hands over the intent the row tap launched, so the activity gets the
        // extras the app itself passes; setup runs it through create, start, resume and visible.
        controller = Robolectric.buildActivity(OnlineActivity::class.java, started(main)).setup()
        return controller.get()
    }

    /** Leaves the live view: its decode and event threads stop (they would run the clock of later tests). */
    @After
    fun leave() {
        // A test that throws inside liveView before the controller is set would otherwise fail
        // here with an uninitialized-property error and hide its own failure.
        if (this::controller.isInitialized) controller.pause().stop().destroy()
    }

    private fun OnlineActivity.view(id: Int): View = findViewById(id)

    @Test
    fun liveVideoBecomesTheCoverAndSnapshotsAndRecordingsGoToTheAlbum() {
        val online = liveView()
        // The check is length > 0, not exists(), so a cover file that is created but still empty
        // does not pass.
        waitFor("the cover") { File(Constant.IMAGE_COVER_PARENT_PATH, "$mac.jpg").length() > 0 }
        waitFor("the speed") { (online.view(R.id.speed_tv) as TextView).text.endsWith("/s") }
        // Once video has played, the loading panel must be gone.
        assertEquals(View.GONE, online.view(R.id.progress_ll).visibility)

        online.view(R.id.take_photo_img).performClick()
        val photos = File(Constant.IMAGE_PARENT_PATH + "/" + Constant.OPENID + "/" + mac)
        // The elvis binds tighter than the comparison, so this reads (size ?: 0) > 0. singleOrNull
        // is null for a missing folder, an empty one or one with two files, so only exactly one
        // non-empty snapshot passes.
        waitFor("the snapshot") { photos.listFiles()?.singleOrNull()?.length() ?: 0 > 0 }
        waitFor("the message") { ShadowToast.showedToast("截屏已保存至\"相册\"") }

        online.view(R.id.record_img).performClick()
        waitFor("recording") { online.view(R.id.record_tv).visibility == View.VISIBLE }
        // The second tap on the same button stops the recording.
        online.view(R.id.record_img).performClick()
        val videos = File(Constant.VIDEO_PARENT_PATH + "/" + Constant.OPENID + "/" + mac)
        // The name check comes first because the .mp4 file can appear before any bytes are
        // written; the next wait then checks its content.
        waitFor("the recording") { videos.listFiles()?.singleOrNull()?.name?.endsWith(".mp4") == true }
        waitFor("the recording's content") { videos.listFiles()!!.single().length() > 0 }
    }

    @Test
    fun pictureSoundAndLayoutControlsReachTheCamera() {
        val online = liveView()
        // The definition and mirror controls are used only after the first frame (the cover) and
        // the mirror state have both arrived.
        waitFor("the video and the mirror state") {
            File(Constant.IMAGE_COVER_PARENT_PATH, "$mac.jpg").exists() && online.mirrorAndFlip != null
        }
        online.view(R.id.definition_checkBox).performClick()
        online.definitionPop!!.contentView.findViewById<RadioButton>(R.id.high_definition_tv).performClick()
        waitFor("均衡") { (online.view(R.id.definition_checkBox) as CheckBox).text == "均衡" }

        online.view(R.id.mirror_checkBox).performClick()
        online.mirrorRootView!!.findViewById<View>(R.id.horizontal_mirror_tv).performClick()
        // Reads the setting back from the camera rather than trusting the checkbox.
        waitFor("mirrored") { ask(24037).getInt("mirror") == 1 }

        assertEquals(View.VISIBLE, online.view(R.id.night_checkBox).visibility)
        online.view(R.id.night_checkBox).performClick()
        waitFor("night mode") { ask(24055).getInt("mode") == 1 }

        val voice = online.view(R.id.voice_img) as CheckBox
        val speak = online.view(R.id.speak_img) as CheckBox
        voice.performClick()
        // the box checks itself on the tap: listening has begun once the audio thread runs
        val audioThread = OnlineActivity::class.java.getDeclaredField("audioThread").apply { isAccessible = true }
        // audioThread is private, so it is read by reflection; a checked box alone does not show
        // that audio has started.
        waitFor("listening") { voice.isChecked && audioThread.get(online) != null }
        speak.performClick()
        // one way at a time: talking closes listening
        waitFor("talking") { speak.isChecked && !voice.isChecked }
        val camera = MyApplication.getInstance().getCache(uid) as IvyCamera
        // With talking on, the app's cached camera handle accepts a talk packet and the library
        // returns 0.
        assertEquals(0, IvyIoSdkJni.sendTalkData(camera.handle, ByteArray(2), 2, 0))

        online.view(R.id.to_land_img).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, online.requestedOrientation)
        // requestedOrientation alone does not rotate the Robolectric screen, so the test switches
        // the resource qualifiers and delivers the configuration change itself.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        assertEquals(View.VISIBLE, online.view(R.id.pv).visibility)
        // In landscape the player view stays and the portrait control bar is hidden; going back to
        // portrait brings the bar back.
        assertEquals(View.GONE, online.view(R.id.control_ll).visibility)
        online.view(R.id.full_screen_back_img).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, online.requestedOrientation)
        RuntimeEnvironment.setQualifiers("+port")
        controller.configurationChange()
        assertEquals(View.VISIBLE, online.view(R.id.control_ll).visibility)
    }

    @Test
    fun sharedDeviceWithoutControlShowsOnlyTheVideo() {
        val online = liveView(controlDev = false)
        // An invisible radio group is the sign that the shared user's restrictions have been
        // applied.
        waitFor("the permission applied") { online.view(R.id.radio_group).visibility == View.INVISIBLE }
        waitFor("the video", 60000) { File(Constant.IMAGE_COVER_PARENT_PATH, "$mac.jpg").exists() }
        assertEquals(View.GONE, online.view(R.id.play_control_view).visibility)
        assertEquals(View.GONE, online.view(R.id.portrait_operate_ll).visibility)
        // A null adapter means no control pages were built for a user without control rights.
        assertEquals(null, (online.view(R.id.view_pager) as androidx.viewpager.widget.ViewPager).adapter)
    }
}
