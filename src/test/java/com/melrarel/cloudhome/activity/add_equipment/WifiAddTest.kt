/*
 * Adds a camera over WiFi by two handovers: a QR code the camera reads, and a sound-wave prompt.
 * `pastWifiScreen` picks a way, fakes the phone's connection to "HomeNet", types the password on
 * the WiFi screen and returns the handover screen it opens. After the handover, the QR path goes
 * through the safety screen and the sound path through the rename screen. `listedOnline` then
 * checks that the server's stored credentials log into the camera and that the home list shows it
 * online. The event bus map is cleared before and after each test, because observers of earlier
 * screens remain in it.
 */
package com.melrarel.cloudhome.activity.add_equipment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.wifi.WifiManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dordato.ipclibrary.model.IvyCamera
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.ivyio.sdk.IvyDevice
import com.jeremyliao.liveeventbus.core.LiveEventBusCore
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.activity.add_equipment.sound.SoundSaveAddEntryActivity
import com.melrarel.cloudhome.activity.add_equipment.zxing.QRcodePictureActivity
import com.melrarel.cloudhome.activity.setting.IpcSafeSettingActivity
import com.melrarel.cloudhome.fragment.home.HomeFragment
import com.melrarel.cloudhome.utils.SignUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

class WifiAddTest : AppTest() {

    /** Signed in, past the permission prompts the main screen's tabs start with. */
    private fun signedInPastPrompts() = signedIn().also { while (shadowOf(it).nextStartedActivity != null) Unit }

    /** Screens of earlier tests still observe the event bus. */
    @Before
    @After
    fun forgetStaleObservers() {
        (LiveEventBusCore::class.java.getDeclaredField("bus").apply { isAccessible = true }
            .get(LiveEventBusCore.get()) as MutableMap<*, *>).clear()
    }

    /**
     * The way [way] chosen, the phone on the WiFi "HomeNet": the WiFi screen as the scanned camera's
     * preparation opens it, its password typed and "下一步" tapped. The screen it opens once the prompt played.
     */
    private fun pastWifiScreen(way: Int, uid: String): Activity {
        // The scan it leads to is skipped. This test launches the WiFi screen directly, as the
        // preparation screen would open it.
        val ways = launch(AddEquipmentWaysActivity::class.java)
        ways.findViewById<View>(way).performClick()
        started(ways) // the scan: AddWaysTest follows it to the WiFi screen
        // Location permissions are granted so the screen may read the connected network's name.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The shadow WiFi connection supplies the SSID the screen must display.
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(
            ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("HomeNet"); shadowOf(it).setBSSID("02:00:00:00:00:01") })
        val wifi = launch(SetWifiMessageActivity::class.java, Intent().putExtra("uid", uid))
        assertEquals("HomeNet", wifi.findViewById<TextView>(R.id.wifi_name_tv).text.toString())
        wifi.findViewById<EditText>(R.id.wifi_password_tv).setText("home-wifi-pass")
        wifi.findViewById<View>(R.id.next_tv).performClick()
        // Next leads to the QR screen or the sound screen, depending on the way chosen.
        return open(started(wifi))
    }

    /** The text of the QR code the screen shows, as a camera reads it. */
    private fun shownQrCode(view: ImageView): String? {
        // Returns null while the image view has no bitmap yet, which lets the caller's `waitFor`
        // try again.
        val bitmap = (view.drawable as? BitmapDrawable)?.bitmap ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        // The bitmap's ARGB pixels are copied row by row into one array for the luminance source.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    /** The bound camera logs in with the credentials the server keeps, and the home list shows it online. */
    private fun listedOnline(next: Intent, mac: String, name: String) {
        // Looks up the server record under the mac, failing if none was bound.
        val device = server.cloud.devices[mac]!!
        // Logs in with the stored user and the decoded password. A result of 0 counts as success.
        assertEquals(0, IvyCamera(device.uid, device.username, SignUtils.base64De(device.password)).login())
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = open(next)
        // `single` fails unless exactly one `HomeFragment` is attached.
        val home = (main as MainActivity).supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        waitFor("the camera online in the list") { home.adapter.data.any { it.deviceName == name && it.isOnLine } }
    }

    @Test
    fun qrCodeHandsOverTheWifiThenTheCameraIsBoundAndSecured() {
        signedInPastPrompts()
        val uid = "IVYPLAIN0000000000010Z"
        val qr = pastWifiScreen(R.id.r1, uid) as QRcodePictureActivity
        var text: String? = null
        // The text is kept from the poll that first decodes a code.
        waitFor("the QR code") { text = shownQrCode(qr.findViewById(R.id.qr_img)); text != null }
        // The camera library accepts the shown text for this uid.
        assertTrue(IvyDevice.scanQRCode(uid, text))

        // After the handover the safety screen opens, and the camera is already bound on the
        // server under mac `00:62:6e:00:00:01`.
        val safe = open(started(qr)) as IpcSafeSettingActivity
        assertEquals(uid, server.cloud.devices["00:62:6e:00:00:01"]!!.uid)
        safe.findViewById<EditText>(R.id.user_name_et).setText("owner")
        safe.findViewById<EditText>(R.id.password_et).setText("abc12345")
        // The new password is typed twice and both entries match.
        safe.findViewById<EditText>(R.id.new_password_et).setText("abc12345")
        safe.findViewById<View>(R.id.confirm_tv).performClick()
        // "AJA camera" is the name the list shows, since this path has no rename step.
        listedOnline(started(safe), "00:62:6e:00:00:01", "AJA camera")
        // The user name set on the safety screen reaches the server record.
        assertEquals("owner", server.cloud.devices["00:62:6e:00:00:01"]!!.username)
    }

    @Test
    fun soundWaveHandsOverTheWifiAndTheNewNameReachesServerAndList() {
        signedInPastPrompts()
        // The sound screen needs audio and storage permissions to play the prompt.
        shadowOf(app).grantPermissions(
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val sound = pastWifiScreen(R.id.r3, "IVYSOUND000000000002FZ") as SoundSaveAddEntryActivity
        // `next_tv` must come before `play_tv`, which plays the prompt and moves on.
        sound.findViewById<View>(R.id.next_tv).performClick()
        sound.findViewById<View>(R.id.play_tv).performClick()

        val rename = open(started(sound)) as UpdateDeviceNameActivity
        // The sound screen finishes once it hands over to the rename screen.
        assertTrue(sound.isFinishing)
        // The camera's abilities must be loaded before completing, so the test waits for
        // `devAblity`.
        waitFor("the camera's abilities") { rename.devAblity != null }
        rename.findViewById<EditText>(R.id.device_name_et).setText("Hall")
        rename.findViewById<View>(R.id.complete_tv).performClick()
        // The new name must reach both the server and the home list.
        listedOnline(started(rename), "00:62:6e:00:00:02", "Hall")
    }
}
