/*
 * Covers adding a camera found on the local network. The account is signed in with one camera
 * already bound, and the search lists the found cameras with only that bound one marked online.
 * `bindWired` follows a found camera through the WiFi suggestion screen and the WiFi settings
 * screen, with the password typed in the dialog, and returns the server record bound under its
 * mac. The bound credentials are then checked by logging into the camera and reading back its WiFi
 * name. The quick-add screen lists the LAN and opens the live view of the known camera with its
 * stored user name.
 */
package com.melrarel.cloudhome.activity.add_equipment

import android.app.Activity
import android.util.Base64
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.CmdHelper
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.add_equipment.zxing.LocalAreaNetworkAddActivity
import com.melrarel.cloudhome.activity.online.OnlineActivity
import com.melrarel.cloudhome.adapter.DeviceDemoAdapter
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.stubserver.Model
import com.melrarel.cloudhome.utils.SignUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LocalAreaSearchTest : AppTest() {

    /** Signed in with the set-up camera bound to the account (the home list caches it), past the tabs' permission prompts. */
    private fun signedInWithHomeCamera() {
        // The default account `signedIn` uses, so the device below belongs to the signed-in user.
        account("13800000001", "pass1234")
        val mac = "00:62:6e:00:00:06"
        // The password is stored encoded with `base64En`, as the server keeps it.
        server.cloud.devices[mac] = Model.Device(1, server.cloud.accounts["13800000001"]!!.id, false, mac).apply {
            uid = "IVYHOME00000000000060Z"; name = "Living room"; username = "cloud_user"; password = SignUtils.base64En("home-0006")
        }
        val main = signedIn()
        // Drains the permission requests the tabs start, so later `started` calls see only the
        // screens under test.
        while (shadowOf(main).nextStartedActivity != null) Unit
    }

    /**
     * Scrolls first, because a row off screen has no view holder. Then waits until the row is
     * bound before clicking it.
     */
    private fun tap(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        waitFor("the row") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun foundDevicesAreLabelledAndAWiredOneGetsTheWifiAndIsBound() {
        signedInWithHomeCamera()
        val search = launch(LocalAreaSearchActivity::class.java)
        val list = search.findViewById<RecyclerView>(R.id.recycle_View2)
        val adapter = list.adapter as DeviceDemoAdapter
        waitFor("the LAN devices") { adapter.data.isNotEmpty() }
        // Three cameras are found. Only the one already bound to this account reads as online.
        assertEquals(
            listOf("IVYGUNM0000000000003MZ" to false, "IVYGUNL0000000000004LZ" to false, "IVYHOME00000000000060Z" to true),
            adapter.data.map { it.uid to it.isOnLine }
        )
        val uid = "IVYGUNL0000000000004LZ"
        // Index 1 is the second found camera, the one with the uid above.
        val bound = bindWired(search, list, 1, "00:62:6e:00:00:04")
        // Logs into the camera with the credentials the server stored, the password decoded with
        // `base64De`. A result of 0 counts as success.
        val camera = IvyCamera(uid, bound.username, SignUtils.base64De(bound.password))
        assertEquals(0, camera.login())
        // The camera answers with the SSID base64-encoded, so it is decoded before being compared
        // with the typed home network.
        val ssid = CmdHelper.sendCmd(camera.handle, 30025, "").json.getString("ssid")
        assertEquals("HomeNet", String(Base64.decode(ssid, Base64.DEFAULT)))
        // the other wired camera, set up the same way, gets a password of its own
        assertNotEquals(bound.password, bindWired(search, list, 0, "00:62:6e:00:00:03").password)
    }

    /** Taps the found camera at [position], gives it the home WiFi, and returns what the server bound under [mac]. */
    private fun bindWired(search: Activity, list: RecyclerView, position: Int, mac: String): Model.Device {
        // The tap on a found camera starts the WiFi suggestion screen.
        tap(list, position)
        val suggest = open(started(search))
        assertEquals(SettingWifiSuggestActivity::class.java.name, suggest.javaClass.name)
        suggest.findViewById<View>(R.id.setting_tv).performClick()
        val wifi = open(started(suggest)) as WifiSettingActivity
        // The camera reports three networks. The first row is then tapped to pick one.
        waitFor("the camera's networks") { wifi.wifiAdapter.data.size == 3 }
        tap(wifi.findViewById(R.id.recycle_View), 0)
        // The dialog fragment has no view until it is shown, so the text can only be set after
        // this wait.
        waitFor("the password dialog") { wifi.passwordDialog.view != null }
        wifi.passwordDialog.requireView().findViewById<EditText>(R.id.et).setText("home-wifi-pass")
        wifi.passwordDialog.requireView().findViewById<View>(R.id.confirm_tv).performClick()
        // A confirmed password leads to the rename screen. By then the server holds the bound
        // record read below.
        assertEquals(UpdateDeviceNameActivity::class.java.name, started(wifi).component!!.className)
        return server.cloud.devices[mac]!!
    }

    @Test
    fun quickAddListsTheLanAndOpensTheLiveViewOfACamera() {
        signedInWithHomeCamera()
        val quick = launch(LocalAreaNetworkAddActivity::class.java)
        quick.findViewById<View>(R.id.search_tv).performClick()
        val list = quick.findViewById<RecyclerView>(R.id.recycle_View)
        // The list is ready at four rows. The row at index 3 is the home camera, as the intent
        // check below shows.
        waitFor("the LAN devices") { list.adapter!!.itemCount == 4 }
        tap(list, 3)
        val live = started(quick)
        assertEquals(OnlineActivity::class.java.name, live.component!!.className)
        // The live view gets the device as a serialized `ivyDevice` extra carrying the stored user
        // name.
        val device = live.getSerializableExtra("ivyDevice") as DeviceEntity
        assertEquals("IVYHOME00000000000060Z" to "cloud_user", device.uid to device.username)
    }
}
