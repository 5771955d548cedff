/*
 * Checks the home tab's device list against server data: two devices owned by 13800000001 are
 * online, a device shared from 13800000002 is offline, the tabs filter the list, and each row's
 * buttons open their screens. homeWithDevices() builds the accounts and devices through bind(),
 * signs in and waits for the list. It then adds a share invitation and posts reload code 112 on
 * the event bus, waiting until the invitation shows and the local database holds three devices
 * again. click() scrolls to a row by device name before tapping one of its views, and
 * forgetStaleObservers() empties the event bus map before and after every test.
 */
package com.melrarel.cloudhome.fragment.home

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.LiveEventBusCore
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.backplay.SdCardBackPlayActivity
import com.melrarel.cloudhome.activity.cloudbackplay.CloudBackPlayActivity
import com.melrarel.cloudhome.activity.online.OnlineActivity
import com.melrarel.cloudhome.activity.setting.MyMessageActivity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.DeviceRefreshMessage
import com.melrarel.cloudhome.stubserver.Model
import com.melrarel.cloudhome.utils.DaoManager
import com.melrarel.cloudhome.utils.SignUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeFragmentTest : AppTest() {

    /** Screens of earlier tests still observe the event bus. */
    @Before
    @After
    fun forgetStaleObservers() {
        (LiveEventBusCore::class.java.getDeclaredField("bus").apply { isAccessible = true }
            .get(LiveEventBusCore.get()) as MutableMap<*, *>).clear()
    }

    /**
     * Registers the device under its MAC in server.cloud.devices, replacing any device with that
     * MAC. The password is stored base64-encoded through SignUtils, and the device is returned so
     * a caller can add members.
     */
    private fun bind(owner: Model.Account, id: Int, uid: String, mac: String, name: String, usr: String, pwd: String, nvr: Boolean = false) =
        Model.Device(id, owner.id, nvr, mac).also {
            it.uid = uid; it.name = name; it.username = usr; it.password = SignUtils.base64En(pwd)
            server.cloud.devices[mac] = it
        }

    /**
     * The account's own camera and NVR online, a shared camera that is not on the network offline;
     * then a share invitation, which the 112 reload brings in.
     */
    private fun homeWithDevices(): HomeFragment {
        account("13800000001", "pass1234")
        val me = server.cloud.accounts["13800000001"]!!
        account("13800000002", "pass5678")
        val friend = server.cloud.accounts["13800000002"]!!
        bind(me, 1, "IVYHOME00000000000060Z", "00:62:6e:00:00:06", "Living room", "cloud_user", "home-0006")
        bind(me, 2, "IVYNVR000000000000054Z", "00:62:6e:00:00:05", "NVR", "admin", "nvr-0005", nvr = true)
        // me is added as a member of the friend's device, which puts it in me's list as a shared
        // camera.
        bind(friend, 3, "IVYPLAIN0000000000010Z", "00:62:6e:00:00:01", "Friend cam", "admin", "x")
            .members.add(Model.Member(me, "me", true, true, 30))
        val main = signedIn()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val list = home.requireView().findViewById<RecyclerView>(R.id.recycle_View)
        // Holds only for exactly these three names, in this order and with these online flags, and
        // only once 在线 appears among the list's texts. This checks both the adapter data and the
        // bound rows.
        fun shown() = home.adapter.data.map { it.deviceName to it.isOnLine } ==
            listOf("Living room" to true, "NVR" to true, "Friend cam" to false) && "在线" in texts(list)
        waitFor("two online, one offline") { shown() }
        // The invitation is added on the server only after the first load, so it reaches the app
        // through the 112 reload alone.
        me.messages.add(Model.SystemMsg("设备分享", "shared", "share_invitation", "00:62:6e:00:00:01"))
        LiveEventBus.get<Any>("设备数量刷新").post(DeviceRefreshMessage(112, "刷新"))
        waitFor("the reload, stored again, with the invitation") {
            // The size check confirms the reload wrote all three devices to the local DAO. shown()
            // confirms the list is unchanged after the reload.
            home.requireView().findViewById<TextView>(R.id.new_invitation_tv).isShown &&
                DaoManager.getInstance().daoSession.deviceEntityDao.loadAll().size == 3 && shown()
        }
        // Draining every queued start leaves started() in the tests to see only what their taps
        // launch.
        while (shadowOf(main).nextStartedActivity != null) Unit // the other tabs' permission prompts
        return home
    }

    private fun click(home: HomeFragment, name: String, id: Int) {
        val list = home.requireView().findViewById<RecyclerView>(R.id.recycle_View)
        // indexOfFirst gives -1 for a name that is not in the adapter, and no holder ever exists
        // at -1, so the wait below cannot pass for such a name.
        val row = home.adapter.data.indexOfFirst { it.deviceName == name }
        // A row off the screen has no view holder until the list scrolls to it.
        list.scrollToPosition(row)
        waitFor("the row") { list.findViewHolderForAdapterPosition(row) != null }
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(id).performClick()
    }

    @Test
    fun listShowsDevicesOnlineOfflineAndFiltersByTab() {
        val home = homeWithDevices()
        val view = home.requireView()
        // radio3 leaves only the NVR, and radio2 leaves only the cameras, the offline shared one
        // included, in their original order.
        view.findViewById<RadioButton>(R.id.radio3).performClick()
        assertEquals(listOf("NVR"), home.adapter.data.map { it.deviceName })
        view.findViewById<RadioButton>(R.id.radio2).performClick()
        assertEquals(listOf("Living room", "Friend cam"), home.adapter.data.map { it.deviceName })
    }

    @Test
    fun rowButtonsOpenTheirScreensAndASharedCameraIsRemoved() {
        val home = homeWithDevices()
        val main = home.requireActivity()
        // Takes the next started intent, checks its class and returns it for further checks.
        fun opens(screen: Class<*>) = started(main).also { assertEquals(screen.name, it.component!!.className) }
        click(home, "Living room", R.id.play_rl)
        assertEquals("IVYHOME00000000000060Z", (opens(OnlineActivity::class.java).getSerializableExtra("ivyDevice") as DeviceEntity).uid)
        // Unpaid: the camera's SD card; paid (set by the test alone): the cloud.
        click(home, "Living room", R.id.bp_rl)
        opens(SdCardBackPlayActivity::class.java)
        // serviceStatus 3 is set only on the server's record, with no reload posted; the next tap
        // on bp_rl then opens cloud playback.
        server.cloud.devices["00:62:6e:00:00:06"]!!.serviceStatus = 3
        click(home, "Living room", R.id.bp_rl)
        opens(CloudBackPlayActivity::class.java)
        home.requireView().findViewById<TextView>(R.id.new_invitation_tv).performClick()
        opens(MyMessageActivity::class.java)

        // delete_share asks for confirmation in a dialog. After confirm_tv, the list drops to two
        // rows and the friend's device on the server has no members left.
        click(home, "Friend cam", R.id.delete_share)
        latestDialog()!!.findViewById<TextView>(R.id.confirm_tv).performClick()
        waitFor("the share to go") { home.adapter.data.size == 2 }
        assertTrue(server.cloud.devices["00:62:6e:00:00:01"]!!.members.isEmpty())
    }
}
