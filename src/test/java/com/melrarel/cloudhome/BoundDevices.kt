package com.melrarel.cloudhome

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.fragment.home.HomeFragment
import com.melrarel.cloudhome.stubserver.Model
import org.robolectric.Shadows.shadowOf
import com.melrarel.cloudhome.base.base.contants.Constant
import java.io.File
import java.util.Base64

/** The camera with an SD card and the NVR of the device stand-in (stubs/resources/ivyio-devices.json). */
const val HOME_CAM = "IVYHOME00000000000060Z"
const val HOME_CAM_MAC = "00:62:6e:00:00:06"
const val NVR = "IVYNVR000000000000054Z"
const val NVR_MAC = "00:62:6e:00:00:05"

/** [uid] bound to [phone]'s account on the server as the add flows leave it, before the app starts. */
fun AppTest.bind(uid: String, phone: String = "13800000001", password: String = "pass1234"): Model.Device {
    val nvr = uid == NVR
    account(phone, password)
    val owner = AppTest.server.cloud.accounts[phone]!!
    val mac = if (nvr) NVR_MAC else HOME_CAM_MAC
    return Model.Device(100 + AppTest.server.cloud.devices.size, owner.id, nvr, mac).also {
        it.uid = uid
        it.name = if (nvr) "NVR" else "Living room"
        it.productName = if (nvr) "IVY-N4" else "IVY-C1"
        it.username = if (nvr) "admin" else "cloud_user"
        it.password = Base64.getEncoder().encodeToString((if (nvr) "nvr-0005" else "home-0006").toByteArray())
        AppTest.server.cloud.devices[mac] = it
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        File(Constant.VIDEO_PARENT_DOWN_PATH).mkdirs() // the phone's camera folder
    }
}

/** Taps [id] in the first row of the home list once the device there is online. */
fun AppTest.tapHomeRow(main: MainActivity, id: Int) {
    val home = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
    val list = home.requireView().findViewById<RecyclerView>(R.id.recycle_View)
    var row: View? = null
    waitFor("the device online in the home list") {
        row = list.findViewHolderForAdapterPosition(0)?.itemView
        (home.adapter.data.firstOrNull() as? com.melrarel.cloudhome.entity.greendao.DeviceEntity)?.isOnLine == true
    }
    row!!.findViewById<View>(id).performClick()
}

/** The next screen [from] starts, past the system's permission prompts. */
fun AppTest.nextScreen(from: android.app.Activity): android.content.Intent {
    var next: android.content.Intent? = null
    waitFor("a screen to start") {
        next = shadowOf(from).nextStartedActivity
        next != null && next!!.component != null
    }
    return next!!
}

/** A phone whose MediaStore takes file paths, as before scoped storage (the app inserts _data rows). */
fun AppTest.pathMediaStore() {
    org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", object : android.content.ContentProvider() {
        override fun onCreate() = true
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?) = android.net.Uri.withAppendedPath(uri, "1")
        override fun query(u: android.net.Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: android.net.Uri) = null
        override fun delete(uri: android.net.Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
    })
}

/** Hands [screen]'s result to [from], started for [requestCode], as the system does when [screen] finishes. */
fun AppTest.result(from: android.app.Activity, requestCode: Int, screen: android.app.Activity) {
    android.app.Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, android.content.Intent::class.java)
        .apply { isAccessible = true }.invoke(from, requestCode, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
}
