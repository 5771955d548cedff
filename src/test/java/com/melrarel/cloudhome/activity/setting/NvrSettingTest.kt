package com.melrarel.cloudhome.activity.setting

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.NVR
import com.melrarel.cloudhome.NVR_MAC
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.activity.nvr.NvrDiskInfoActivity
import com.melrarel.cloudhome.activity.nvr.NvrFirmUpdateActivity
import com.melrarel.cloudhome.activity.nvr.NvrInfoActivity
import com.melrarel.cloudhome.bind
import com.melrarel.cloudhome.nextScreen
import com.melrarel.cloudhome.stubserver.Model
import com.melrarel.cloudhome.tapHomeRow
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class NvrSettingTest : AppTest() {

    private fun settings(): NvrSettingActivity {
        val main = signedIn()
        tapHomeRow(main, R.id.set_rl)
        return open(nextScreen(main)) as NvrSettingActivity
    }

    private fun confirm() = latestDialog()!!.findViewById<TextView>(R.id.confirm_tv).performClick()

    @Test
    fun renameOverwriteOffAndDelete() {
        bind(NVR)
        val set = settings()
        set.findViewById<View>(R.id.nvr_msg_arrow).performClick()
        val info = open(nextScreen(set)) as NvrInfoActivity
        waitFor("the NVR's info") { info.findViewById<TextView>(R.id.uid_tv).text == NVR }
        info.findViewById<EditText>(R.id.device_name_et).setText("Shop NVR")
        info.findViewById<View>(R.id.complete_bt).performClick()
        waitFor("renamed on the server") { info.isFinishing }
        assertEquals("Shop NVR", server.cloud.devices[NVR_MAC]!!.name)

        set.findViewById<View>(R.id.nvr_disk_arrow).performClick()
        val diskIntent = nextScreen(set)
        val disk = open(diskIntent) as NvrDiskInfoActivity
        waitFor("the disk") { disk.strogeConfigModel1 != null && disk.findViewById<TextView>(R.id.statue_tv).text == "正在录像" }
        disk.findViewById<SwitchButton>(R.id.switch_button).isChecked = false
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the switch's animation
        val again = open(diskIntent) as NvrDiskInfoActivity
        waitFor("overwrite read back from the NVR") { again.strogeConfigModel1?.diskRewrite == 0 }

        set.findViewById<View>(R.id.delete_bt).performClick()
        confirm()
        waitFor("deleted from the account") { server.cloud.devices.isEmpty() }
    }

    @Test
    fun firmwareUpgradeRunsToTheEnd() {
        bind(NVR)
        server.cloud.firmware.add(Model.Firmware(true, "IVY-N4", "4.3.0.0", "fixes"))
        val set = settings()
        waitFor("the new firmware marked") { set.findViewById<View>(R.id.circle_red_View).visibility == View.VISIBLE }
        set.findViewById<View>(R.id.nvr_update_arrow).performClick()
        val up = open(nextScreen(set)) as NvrFirmUpdateActivity
        val button = up.findViewById<TextView>(R.id.update_tv)
        waitFor("the upgrade offered") { button.visibility == View.VISIBLE }
        button.performClick()
        waitFor("the upgrade done") { up.findViewById<com.melrarel.cloudhome.customs.CircularProgressView>(R.id.progress_bar).progress == 100 }

        set.findViewById<View>(R.id.restart_arrow).performClick()
        confirm()
        assertEquals(MainActivity::class.java.name, nextScreen(set).component!!.className)
    }
}
