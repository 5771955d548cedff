package com.melrarel.cloudhome

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ivyio.sdk.IvyIoSdkJni
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.fragment.home.HomeFragment
import com.melrarel.cloudhome.stubserver.Model
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import java.io.File
import java.util.Base64
import java.util.Calendar

/** The SD-card camera and the NVR of stubs/resources/ivyio-devices.json. */
const val HOME_CAM = "IVYHOME00000000000060Z"
const val HOME_CAM_MAC = "00:62:6e:00:00:06"
const val NVR = "IVYNVR000000000000054Z"
const val NVR_MAC = "00:62:6e:00:00:05"

/** [uid] bound to the test account as the add flows leave it; a phone with storage granted. */
fun AppTest.bind(uid: String): Model.Device {
    val nvr = uid == NVR
    account("13800000001", "pass1234")
    val mac = if (nvr) NVR_MAC else HOME_CAM_MAC
    return Model.Device(100, AppTest.server.cloud.accounts["13800000001"]!!.id, nvr, mac).also {
        it.uid = uid
        it.name = if (nvr) "NVR" else "Living room"
        it.username = if (nvr) "admin" else "cloud_user"
        it.password = Base64.getEncoder().encodeToString((if (nvr) "nvr-0005" else "home-0006").toByteArray())
        AppTest.server.cloud.devices[mac] = it
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        File(Constant.VIDEO_PARENT_DOWN_PATH).mkdirs() // the phone's camera folder
        Settings.System.putInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
    }
}

/** Sends a command to the home camera as another client would, and returns its answer. */
fun ask(cmd: Int, json: String = "{}"): JSONObject {
    val handle = IvyIoSdkJni.createEx("", HOME_CAM, "", "cloud_user", "home-0006", 0, 1000)
    IvyIoSdkJni.login(handle, 1000)
    val out = StringBuilder()
    IvyIoSdkJni.sendCommand(handle, cmd, json, out, 1000)
    IvyIoSdkJni.destroy(handle)
    return JSONObject(out.toString())
}

/** Sets the home camera's clock to [time], in the phone's zone. */
fun setCameraClock(time: Calendar) = ask(26019, JSONObject().put("year", time.get(Calendar.YEAR)).put("month", time.get(Calendar.MONTH) + 1)
    .put("day", time.get(Calendar.DAY_OF_MONTH)).put("hour", time.get(Calendar.HOUR_OF_DAY)).put("min", time.get(Calendar.MINUTE))
    .put("sec", time.get(Calendar.SECOND)).put("timeZone", -time.timeZone.rawOffset / 1000).toString())

/** Taps [id] in the home list's row once its device is online. */
fun AppTest.tapHomeRow(main: MainActivity, id: Int) {
    val home = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
    waitFor("the device online") { (home.adapter.data.firstOrNull() as? DeviceEntity)?.isOnLine == true }
    tap(home.requireView().findViewById(R.id.recycle_View), 0, id)
}

fun AppTest.tap(list: RecyclerView, position: Int, id: Int) { // a child of a list row
    waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
    list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
}

/** The next screen [from] starts, past the system's permission prompts. */
fun AppTest.nextScreen(from: Activity): Intent {
    var next: Intent? = null
    waitFor("a screen to start") { next = shadowOf(from).nextStartedActivity; next?.component != null }
    return next!!
}

/** A finger put down at [x] and lifted at [toX]. */
fun drag(view: View, x: Float, toX: Float) {
    val t = SystemClock.uptimeMillis()
    for ((action, at) in listOf(MotionEvent.ACTION_DOWN to x, MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX)) {
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at, 1f, 0))
    }
}

/** A MediaStore taking file paths, as before scoped storage (the app inserts _data rows). */
fun pathMediaStore() = ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?) = Uri.withAppendedPath(uri, "1")
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
})

/** [screen]'s result to [from], as the system hands it over. */
fun result(from: Activity, requestCode: Int, screen: Activity) {
    Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
        .apply { isAccessible = true }.invoke(from, requestCode, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
}
