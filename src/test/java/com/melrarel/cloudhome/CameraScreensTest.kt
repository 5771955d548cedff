package com.melrarel.cloudhome

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dordato.ipclibrary.common.Global
import com.dordato.ipclibrary.model.IvyCamera
import com.ivyio.sdk.IvyDevice
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.stubserver.Model
import com.melrarel.cloudhome.utils.SignUtils
import org.json.JSONObject
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor

/** Base of the tests of a camera's own screens: the account's SD-card camera, read back from the device stand-in. */
abstract class CameraScreensTest : AppTest() {
    val uid = HOME_CAM

    private val controllers = ArrayList<ActivityController<*>>()

    /** Opens a screen as the system would; it is closed after the test, as it stops listening then. */
    fun <A : Activity> start(type: Class<A>, intent: Intent): A =
        Robolectric.buildActivity(type, intent.setClass(app, type)).also { controllers.add(it) }.setup().get()

    /** Device replies land within the test that asked, then its screens close. */
    @After
    fun close() {
        val calls = Global.es as ThreadPoolExecutor
        do {
            waitFor("device calls") { calls.activeCount == 0 }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        } while (calls.activeCount > 0)
        controllers.reversed().forEach { it.pause().stop().destroy() }
    }

    /** The home list caches the account's camera, as the settings hub finds it. */
    open fun homeCamera(): DeviceEntity {
        account("13800000001", "pass1234")
        val dev = DeviceEntity().apply {
            this.uid = this@CameraScreensTest.uid; macAddr = HOME_CAM_MAC; deviceName = "Living room"
            username = "cloud_user"; password = SignUtils.base64En("home-0006")
        }
        server.cloud.devices[dev.macAddr] = Model.Device(90, server.cloud.accounts["13800000001"]!!.id, false, dev.macAddr)
            .apply { uid = dev.uid; name = dev.deviceName; username = dev.username; password = dev.password }
        signedIn()
        waitFor("the cached camera") { MyApplication.getInstance().getCache(uid) is IvyCamera }
        return dev
    }

    /** What the device stand-in holds for a get command. */
    fun device() = IvyDevice::class.java.getDeclaredMethod("find", String::class.java).apply { isAccessible = true }.invoke(null, uid)

    fun held(cmd: Int): JSONObject {
        val command = IvyDevice::class.java.declaredMethods.first { it.name == "command" }.apply { isAccessible = true }
        return command.invoke(device(), cmd, JSONObject(), null) as JSONObject
    }

    /** A tap after the repeated-click guard's second has passed. */
    fun tap(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        v.performClick()
    }

    /** The screen [from] starts next (other screens' starts left aside), opened as the system would. */
    fun <A : Activity> next(from: Activity, type: Class<A>): Pair<Intent, A> {
        var i: Intent? = null
        waitFor(type.simpleName) { i = shadowOf(from).nextStartedActivity; i?.component?.className == type.name }
        return i!! to start(type, i!!)
    }

    fun row(a: Activity, pos: Int, id: Int): View {
        val list = a.findViewById<RecyclerView>(R.id.recycle_View)
        list.scrollToPosition(pos)
        waitFor("row $pos") { list.findViewHolderForAdapterPosition(pos) != null }
        return list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById(id)
    }
}
