/*
 * Binds a wired camera that another account already holds. The first attempt fails with a toast,
 * and a retry after the server record is removed binds it to the signed-in account. The retry goes
 * through `operate_tv` on the same add screen. It leads to the rename screen with the discovered
 * device, whose uid must match.
 */
package com.melrarel.cloudhome.activity.add_equipment.gun

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.add_equipment.UpdateDeviceNameActivity
import com.melrarel.cloudhome.entity.DiscoverStatueDev
import com.melrarel.cloudhome.stubserver.Model
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AddGunCameraTest : AppTest() {

    @Test
    fun wiredCameraRefusedWhileAnotherUserHasItThenBoundOnRetry() {
        val main = signedIn()
        while (shadowOf(main).nextStartedActivity != null) Unit // past the tabs' permission prompts
        val uid = "IVYGUNM0000000000003MZ"
        val mac = "00:62:6e:00:00:03"
        // A second account owns the mac on the server, which makes the first bind fail.
        account("13800000002", "pass5678")
        server.cloud.devices[mac] = Model.Device(90, server.cloud.accounts["13800000002"]!!.id, false, mac)

        val prepare = launch(GunCameraPrepareActivity::class.java, Intent().putExtra("uid", uid))
        prepare.findViewById<View>(R.id.go_tv).performClick()
        val add = open(started(prepare))
        val state = add.findViewById<TextView>(R.id.statue_tv)
        // The status text switches to the failure text once the server refuses.
        waitFor("the failed state") { state.text.startsWith("链接失败") }
        assertTrue(ShadowToast.showedToast("设备已被其他用户添加"))

        // Removing the server record frees the camera for the retry.
        server.cloud.devices.remove(mac)
        add.findViewById<View>(R.id.operate_tv).performClick()
        val next = started(add)
        assertEquals(UpdateDeviceNameActivity::class.java.name, next.component!!.className)
        assertEquals(uid, (next.getSerializableExtra("device") as DiscoverStatueDev).uid)
        assertEquals("连接成功！", state.text.toString())
        // The camera now belongs to `13800000001`, the account `signedIn` used.
        assertEquals(server.cloud.accounts["13800000001"]!!.id, server.cloud.devices[mac]!!.ownerId)
    }
}
