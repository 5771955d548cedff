package com.melrarel.cloudhome.activity.backplay

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dordato.ipclibrary.common.Global
import com.dordato.ipclibrary.model.IvyCamera
import com.ivyio.sdk.IvyDevice
import com.jaygoo.widget.RangeSeekBar
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.sense.MoveSenseWeekDayRepeatActivity
import com.melrarel.cloudhome.customs.LinearSwitchView
import com.melrarel.cloudhome.dialog.PlantimeRapDialog
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.stubserver.Model
import com.melrarel.cloudhome.utils.AntiShake
import com.melrarel.cloudhome.utils.SignUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor

class SdCardTest : AppTest() {
    private val uid = "IVYHOME00000000000060Z"

    private val opened = ArrayList<ActivityController<*>>()

    /** Opens a screen as the system would; it is closed after the test, as it stops listening then. */
    private fun <A : Activity> start(type: Class<A>, intent: Intent): A =
        Robolectric.buildActivity(type, intent.setClass(app, type)).also { opened.add(it) }.setup().get()

    /** Device replies land within the test that asked, then its screens close. */
    @After
    fun close() {
        val calls = Global.es as ThreadPoolExecutor
        do {
            waitFor("device calls") { calls.activeCount == 0 }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        } while (calls.activeCount > 0)
        opened.reversed().forEach { it.pause().stop().destroy() }
    }

    /** The home list caches the account's camera, as the settings hub finds it. */
    private fun homeCamera(): DeviceEntity {
        // The repeated-click guard's times belong to earlier tests' clocks.
        (AntiShake::class.java.getDeclaredField("lastClicks").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        account("13800000001", "pass1234")
        val dev = DeviceEntity().apply {
            this.uid = this@SdCardTest.uid; macAddr = "00:62:6e:00:00:06"; deviceName = "Living room"
            username = "cloud_user"; password = SignUtils.base64En("home-0006")
        }
        server.cloud.devices[dev.macAddr] = Model.Device(90, server.cloud.accounts["13800000001"]!!.id, false, dev.macAddr)
            .apply { uid = dev.uid; name = dev.deviceName; username = dev.username; password = dev.password }
        signedIn()
        waitFor("the cached camera") { MyApplication.getInstance().getCache(uid) is IvyCamera }
        return dev
    }

    /** What the device stand-in holds for a get command. */
    private fun held(cmd: Int): JSONObject {
        val d = IvyDevice::class.java.getDeclaredMethod("find", String::class.java).apply { isAccessible = true }.invoke(null, uid)
        val command = IvyDevice::class.java.declaredMethods.first { it.name == "command" }.apply { isAccessible = true }
        return command.invoke(d, cmd, JSONObject(), null) as JSONObject
    }

    private fun tap(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        v.performClick()
    }

    /** The screen [from] starts next (other screens' starts left aside), opened as the system would. */
    private fun <A : Activity> next(from: Activity, type: Class<A>): Pair<Intent, A> {
        var i: Intent? = null
        waitFor(type.simpleName) { i = shadowOf(from).nextStartedActivity; i?.component?.className == type.name }
        return i!! to start(type, i!!)
    }

    private fun row(a: Activity, pos: Int, id: Int): View {
        val list = a.findViewById<RecyclerView>(R.id.recycle_View)
        list.scrollToPosition(pos)
        waitFor("row $pos") { list.findViewHolderForAdapterPosition(pos) != null }
        return list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById(id)
    }

    @Test
    fun sdCardInfoAndFormat() {
        val dev = homeCamera()
        val setting = start(SdCardSettingActivity::class.java, Intent().putExtra("ivyDevice", dev))
        tap(setting.findViewById(R.id.card_lv))
        val info = next(setting, SdCardMessageActivity::class.java).second
        waitFor("card info") { texts(info.window.decorView).contains("总容量:29G") }
        assertTrue(texts(info.window.decorView).contains("可用容量:23G"))

        tap(setting.findViewById(R.id.formatSD_lv))
        latestDialog()!!.findViewById<View>(R.id.confirm_tv).performClick()
        waitFor("formatted") { latestDialog()!!.isShowing && texts(latestDialog()!!.window!!.decorView).contains("格式化成功") }
        assertEquals(held(26037).getLong("totalSpace"), held(26037).getLong("freeSpace"))
        val again = start(SdCardMessageActivity::class.java, Intent().putExtra("ivyDevice", dev))
        waitFor("card info") { texts(again.window.decorView).contains("可用容量:29G") }
    }

    @Test
    fun scheduledRecordingIsSavedOnTheCamera() {
        val dev = homeCamera()
        val record = start(SdCardPlanRecordActivity::class.java, Intent().putExtra("ivyDevice", dev))
        waitFor("record config") { record.config != null }
        assertTrue(texts(record.window.decorView).contains("全天候"))
        record.findViewById<LinearSwitchView>(R.id.cover_sw).setChecked(false)
        record.findViewById<LinearSwitchView>(R.id.voice_sw).setChecked(false)
        waitFor("overwrite and audio off") { held(28049).getInt("spaceFullMode") == 1 && held(28049).getInt("isEnableAudio") == 0 }

        tap(record.findViewById(R.id.plan_status_aw))
        val (i, plan) = next(record, SdCardPlanSettingActivity::class.java)
        waitFor { plan.config != null }
        tap(row(plan, 0, R.id.del_img))
        waitFor("Sunday cleared") { held(28049).getJSONArray("schedule").getLong(6) == 0L }
        tap(plan.findViewById(R.id.add_rl))
        val (j, add) = next(plan, SdCardPlanAddActivity::class.java)
        tap(add.findViewById(R.id.add_ll))
        waitFor("time dialog") { add.supportFragmentManager.fragments.any { it is PlantimeRapDialog && it.dialog?.isShowing == true } }
        val d = (add.supportFragmentManager.fragments.first { it is PlantimeRapDialog } as DialogFragment).requireDialog()
        d.findViewById<RangeSeekBar>(R.id.seekBar).setProgress(18f, 44f)
        d.findViewById<View>(R.id.confirm_tv).performClick()
        tap(add.findViewById(R.id.repeat_ll))
        val (k, repeat) = next(add, MoveSenseWeekDayRepeatActivity::class.java)
        (row(repeat, 6, R.id.checkBox) as CheckBox).isChecked = true
        tap(repeat.findViewById(R.id.confirm_bt))
        shadowOf(add).receiveResult(k, Activity.RESULT_OK, shadowOf(repeat).resultIntent)
        tap(add.findViewById(R.id.save_bt))
        waitFor("saved") { add.isFinishing }
        assertEquals((1L shl 44) - (1L shl 18), held(28049).getJSONArray("schedule").getLong(6))
        shadowOf(plan).receiveResult(j, Activity.RESULT_CANCELED, null)
        waitFor("the added slot shown") { texts(plan.window.decorView).containsAll(listOf("09:00", "22:00")) }
        plan.finish()
        shadowOf(record).receiveResult(i, Activity.RESULT_CANCELED, null)
        waitFor("plan mode") { texts(record.window.decorView).contains("计划模式") }
        record.findViewById<LinearSwitchView>(R.id.plan_sw).setChecked(false)
        waitFor("recording off") { held(28049).getInt("isEnable") == 0 }

        val again = start(SdCardPlanRecordActivity::class.java, Intent().putExtra("ivyDevice", dev))
        waitFor("record config") { again.config != null }
        assertFalse(again.findViewById<View>(R.id.child_ll).isShown)
        again.findViewById<LinearSwitchView>(R.id.plan_sw).setChecked(true)
        waitFor("recording on") { held(28049).getInt("isEnable") == 1 }
        assertTrue(texts(again.window.decorView).contains("计划模式"))
        assertFalse(again.findViewById<LinearSwitchView>(R.id.voice_sw).isChecked)
    }
}
