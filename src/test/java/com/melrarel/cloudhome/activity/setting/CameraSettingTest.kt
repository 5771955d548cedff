/*
 * Exercises the camera settings hub and the screens it opens against the stub cloud and camera;
 * every test starts from hub, which seeds an account with one bound camera, signs in and opens the
 * hub from the home row. Changes are checked where they land: the stub cloud's device record, the
 * camera read through devInfo with a new IvyCamera, and screens reopened through tap. settle
 * drains the library's executor and the main looper between steps. next skips started intents that
 * have no component, so only screen launches come back.
 */
package com.melrarel.cloudhome.activity.setting

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordato.ipclibrary.common.Global
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jaygoo.widget.RangeSeekBar
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.activity.backplay.SdCardSettingActivity
import com.melrarel.cloudhome.customs.CircularProgressView
import com.melrarel.cloudhome.customs.LinearArrowView
import com.melrarel.cloudhome.customs.LinearSwitchView
import com.melrarel.cloudhome.stubserver.Model
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** The camera settings hub and the screens it opens, reached from the home list's settings button. */
class CameraSettingTest : AppTest() {
    private val phone = "13800000001"
    private val uid = "IVYHOME00000000000060Z"
    private val mac = "00:62:6e:00:00:06"
    /**
     * This is kept so that tests can read the home list after working in the hub.
     */
    private lateinit var main: MainActivity

    /** Signs in with the living-room camera bound to the account and opens its settings from the home row. */
    private fun hub(): CameraSettingActivity {
        account(phone, "pass1234")
        val owner = server.cloud.accounts[phone]!!.id
        // The product name matches the firmware entry that the upgrade test adds.
        server.cloud.devices[mac] = Model.Device(100, owner, false, mac).apply {
            uid = this@CameraSettingTest.uid; name = "Living room"; productName = "IVY-C1"; username = "cloud_user"
            password = Base64.encodeToString("home-0006".toByteArray(), Base64.NO_WRAP); supportStore = 1; oemCode = "9000"
        }
        main = signedIn(phone, "pass1234")
        val list = main.findViewById<RecyclerView>(R.id.recycle_View)
        // The home list fills in the background, so the settings button appears only after the
        // camera row is bound.
        waitFor("the camera row") { list.findViewById<View>(R.id.set_rl) != null }
        list.findViewById<View>(R.id.set_rl).performClick()
        return open(next(main)) as CameraSettingActivity
    }

    /** Taps [id] on [from] and opens the screen it starts. */
    private fun tap(from: Activity, id: Int): Activity {
        from.findViewById<View>(id).performClick()
        return open(next(from))
    }

    /** Lets the device calls, their answers and the switches' animations (which report the change at their end) finish. */
    private fun settle() = repeat(3) {
        // The executor is checked for running tasks rather than queued ones, which is why three
        // rounds are made: an answer handled on the main looper may start another device call.
        waitFor("the device calls") { (Global.es as ThreadPoolExecutor).activeCount == 0 }
        // One second of looper time lets the switch animations run to their end, where they report
        // the change.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /** The next screen [from] starts (the permission requests the app makes on the way are passed over). */
    private fun next(from: Activity): Intent {
        var intent: Intent
        // Loops until it reaches an intent with a component, consuming the permission-request
        // intents before it.
        do intent = started(from) while (intent.component == null)
        return intent
    }

    /** The living-room camera's info, read through the library with [usr] and [pwd]. */
    private fun devInfo(usr: String = "cloud_user", pwd: String = "home-0006"): DevInfo? {
        // A new IvyCamera is built with the given credentials instead of the app's cached one, so
        // the camera's own state is read.
        var info: DevInfo? = null
        var done = false
        IvyCamera(uid, usr, pwd).getDevInfo(object : ISdkCallback<DevInfo> {
            override fun onSuccess(t: DevInfo) { info = t; done = true }
            // Any callback ends the wait, but only onSuccess sets info, so an error or a failed
            // login returns null.
            override fun onError(code: Int) { done = true }
            override fun onLoginError(code: Int) { done = true }
        })
        waitFor("the device's answer") { done }
        return info
    }

    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).isShown

    @Test
    fun hubOpensEachScreenAndDeletesTheCamera() {
        val hub = hub()
        mapOf(
            R.id.camera_info_tv to CameraInfoActivity::class.java, R.id.firm_update_ll to FirmUpdateActivity::class.java,
            R.id.super_setting_tv to SuperSettingActivity::class.java, R.id.infrared_tv to InfraredModeSetActivity::class.java,
            R.id.sd_card_tv to SdCardSettingActivity::class.java, R.id.safe_setting_tv to IpcSafeSettingActivity::class.java,
            R.id.share_menu_tv to ShareMenuActivity::class.java, R.id.function_tv to FunctionIntroduceActivity::class.java
        ).forEach { (id, screen) ->
            hub.findViewById<View>(id).performClick()
            // Each click's intent is consumed here, so the next row is checked against its own
            // launch only.
            assertEquals(screen.name, next(hub).component!!.className)
        }
        hub.findViewById<View>(R.id.delete_bt).performClick()
        latestDialog()!!.findViewById<View>(R.id.confirm_tv).performClick()
        val main = open(next(hub)) as MainActivity
        // Deleting removes the device from the stub cloud as well as returning to the main screen.
        assertFalse(server.cloud.devices.containsKey(mac))
        val list = main.findViewById<RecyclerView>(R.id.recycle_View)
        // The list keeps one item that has no settings button, so the camera row is gone.
        waitFor("the emptied list") { list.adapter!!.itemCount == 1 && list.findViewById<View>(R.id.set_rl) == null }
    }

    @Test
    fun renameIsSavedOnTheDeviceAndTheServerAndListed() {
        val hub = hub()
        var info = tap(hub, R.id.camera_info_tv)
        waitFor("firmware and name") { info.findViewById<TextView>(R.id.versions_tv).text == "2.1.1.5" && info.findViewById<EditText>(R.id.device_name_et).text.toString() == "Living room" }
        assertEquals(uid, info.findViewById<TextView>(R.id.uid_tv).text)
        info.findViewById<EditText>(R.id.device_name_et).setText("Den")
        info.findViewById<View>(R.id.complete_bt).performClick()
        waitFor("the screen to close") { info.isFinishing }
        assertEquals("Den", server.cloud.devices[mac]!!.name)
        // The new name is checked on the camera itself, not just on the server record one line
        // above.
        assertEquals("Den", devInfo()!!.devName)
        val list = main.findViewById<RecyclerView>(R.id.recycle_View)
        waitFor("the listed name") { texts(list).contains("Den") }
        // Reopening the screen checks that the name shown is the one read back, not left over from
        // the edit.
        info = tap(hub, R.id.camera_info_tv)
        waitFor("the saved name") { info.findViewById<EditText>(R.id.device_name_et).text.toString() == "Den" }
    }

    @Test
    fun firmwareUpgradeRunsToTheNewVersion() {
        // The newer firmware is added before the hub opens, so the check made on opening finds it
        // and shows the red dot.
        server.cloud.firmware.add(Model.Firmware(false, "IVY-C1", "2.1.1.6", "fixes"))
        val hub = hub()
        waitFor("the new-firmware dot") { shown(hub, R.id.circle_red_View) }
        var firm = tap(hub, R.id.firm_update_ll)
        waitFor("the offered version") { shown(firm, R.id.update_tv) }
        assertEquals("最新固件版本：2.1.1.6", firm.findViewById<TextView>(R.id.lastest_version_tv).text)
        firm.findViewById<View>(R.id.update_tv).performClick()
        // Success is shown by the current-version text changing and the update button going away.
        waitFor("the upgraded device") { firm.findViewById<TextView>(R.id.no_exist_current_version_tv).text == "当前固件版本：2.1.1.6" && !shown(firm, R.id.update_tv) }
        assertEquals(100, firm.findViewById<CircularProgressView>(R.id.progress_bar).progress)
        assertFalse(shown(firm, R.id.exist_ll))
        // The camera itself reports the new version afterwards.
        assertEquals("2.1.1.6", devInfo()!!.firmwareVersion)
        firm = tap(hub, R.id.firm_update_ll)
        waitFor("the current version") { firm.findViewById<TextView>(R.id.no_exist_current_version_tv).text == "当前固件版本：2.1.1.6" }
    }

    @Test
    fun advancedSettingsAreWrittenToTheDeviceAndReadBack() {
        val hub = hub()
        val switches = listOf(
            R.id.infrared_switch, R.id.net_switch, R.id.wdr_switch, R.id.voice_tips_switch, R.id.vertical_switch,
            R.id.horizontal_switch, R.id.time_switch, R.id.name_switch, R.id.light_switch
        )
        fun superSetting(): Activity = tap(hub, R.id.super_setting_tv).also { s ->
            waitFor("the device's settings") { !s.findViewById<LinearArrowView>(R.id.time_syn_arrow).rightContent.isNullOrEmpty() }
            // Settling here lets the switches finish setting their loaded states before the test
            // reads them.
            settle()
        }
        var screen = superSetting()
        // Each switch's loaded state is recorded so that flipping it and reading it back works
        // whatever the stub starts with.
        val before = switches.associateWith { screen.findViewById<LinearSwitchView>(it).isChecked }
        assertTrue(switches.all { shown(screen, it) } && shown(screen, R.id.voice_seekBar))
        assertEquals("夜视设置", texts(screen.findViewById(R.id.infrared_switch))[0])
        before.forEach { (id, on) -> screen.findViewById<LinearSwitchView>(id).setChecked(!on) }
        settle()
        val bar = screen.findViewById<RangeSeekBar>(R.id.voice_seekBar)
        // A press and release at a quarter of the bar's width move its left thumb.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width * 0.25f, bar.height / 2f, 0))
        }
        // The volume is taken from the bar after the touch, so the check later does not depend on
        // how the bar maps positions to values.
        val volume = bar.leftSeekBar.progress.toInt()
        val power = tap(screen, R.id.power_arrow)
        power.findViewById<View>(R.id.sixty_rl).performClick()
        waitFor("60 Hz saved") { power.isFinishing }
        settle()
        screen = superSetting()
        // Every switch must come back flipped after the screen is reopened and loaded from the
        // camera.
        before.forEach { (id, on) -> assertEquals(!on, screen.findViewById<LinearSwitchView>(id).isChecked) }
        assertEquals(volume, screen.findViewById<RangeSeekBar>(R.id.voice_seekBar).leftSeekBar.progress.toInt())
        assertTrue(volume != 60)
        val reopened = tap(screen, R.id.power_arrow)
        waitFor("60 Hz shown") { shown(reopened, R.id.sixty_img) }
        var infrared = tap(hub, R.id.infrared_tv)
        waitFor("the infrared mode") { shown(infrared, R.id.open_img) }
        infrared.findViewById<View>(R.id.close_rl).performClick()
        waitFor("closed") { shown(infrared, R.id.close_img) }
        infrared = tap(hub, R.id.infrared_tv)
        waitFor("closed when opened again") { shown(infrared, R.id.close_img) }
    }

    @Test
    fun devicePasswordNeedsLettersAndDigitsThenChangesDeviceAndServer() {
        val hub = hub()
        val safe = tap(hub, R.id.safe_setting_tv)
        fun enter(pwd: String) {
            safe.findViewById<EditText>(R.id.user_name_et).setText("owner")
            safe.findViewById<EditText>(R.id.password_et).setText(pwd)
            safe.findViewById<EditText>(R.id.new_password_et).setText(pwd)
            safe.findViewById<View>(R.id.confirm_tv).performClick()
        }
        // Letters alone are refused, and the error tip stays on this screen.
        enter("abcdefgh")
        assertTrue(shown(safe, R.id.error_tips_tv))
        enter("abc12345")
        // The accepted password leads back to the main screen.
        assertEquals(MainActivity::class.java.name, next(safe).component!!.className)
        // A login with the new user name and password succeeds on the camera itself.
        assertEquals("2.1.1.5", devInfo("owner", "abc12345")!!.firmwareVersion)
        val stored = server.cloud.devices[mac]!!
        assertEquals("owner", stored.username)
        // The stored password is Base64, so it is decoded before comparing.
        assertEquals("abc12345", String(Base64.decode(stored.password, Base64.DEFAULT)))
        assertEquals(0, stored.supportRichMedia)
    }

    @Test
    fun shareInvitesAUserAndRemovesThem() {
        // The second account has to exist before it can be invited.
        account("13800000002", "pass5678")
        val hub = hub()
        val menu = tap(hub, R.id.share_menu_tv)
        menu.findViewById<View>(R.id.invitation_img).performClick()
        val request = next(menu)
        val invite = open(request)
        invite.findViewById<EditText>(R.id.name_et).setText("Mum")
        invite.findViewById<EditText>(R.id.number_et).setText("13800000002")
        invite.findViewById<CheckBox>(R.id.r1).isChecked = true
        invite.findViewById<SwitchButton>(R.id.alarm_switch).isChecked = true
        // Settling lets the alarm switch's animation report its change before sharing.
        settle()
        invite.findViewById<View>(R.id.share_tv).performClick()
        waitFor("the invitation") { invite.isFinishing }
        val member = server.cloud.devices[mac]!!.members.single()
        // The stub is expected to store seven days, push on and no control rights for this member.
        assertTrue(member.username == "13800000002" && member.days == 7 && member.pushMsg && !member.controlDev)
        // The invite screen's result is delivered by hand so that the menu refreshes its list.
        shadowOf(menu).receiveResult(request, Activity.RESULT_OK, null)
        val list = menu.findViewById<RecyclerView>(R.id.recycle_View)
        waitFor("the shared user listed") { texts(list).containsAll(listOf("Mum", "13800000002", "剩余7天")) }
        list.findViewById<View>(R.id.delete_img).performClick()
        latestDialog()!!.findViewById<View>(R.id.confirm_tv).performClick()
        // The removal must reach the server, and the menu must hide its now empty list.
        waitFor("the share removed") { server.cloud.devices[mac]!!.members.isEmpty() && !list.isShown }
        assertTrue(texts(menu.window.decorView).contains("暂无数据"))
    }

    @Test
    fun functionIntroductionOpensItsPages() {
        val intro = tap(hub(), R.id.function_tv)
        assertTrue(texts(intro.window.decorView).containsAll(listOf("富媒体消息", "预置位和巡航模式")))
        // Each row opens a page whose title is the row's own text.
        assertEquals("富媒体消息", tap(intro, R.id.rich_media_lv).findViewById<TextView>(R.id.title_tv).text)
        assertEquals("预置位和巡航模式", tap(intro, R.id.position_lv).findViewById<TextView>(R.id.title_tv).text)
    }
}
