/*
 * Drives CloudFragment, reached through the signed-in main screen's radio_corner tab, against
 * alarms held by a bound camera on the server. The first test loads alarms into both the adapter
 * and the AlarmBean table and filters them to motion alarms through alertPop. It then waits for a
 * picture under IMAGE_ALARM_PATH and deletes the alarm through the choose-and-delete taps. The
 * second test unchecks one row after choosing all and checks that the database and the list agree
 * on the one kept.
 */
package com.melrarel.cloudhome.fragment.cloud

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.HOME_CAM
import com.melrarel.cloudhome.HOME_CAM_MAC
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.bind
import com.melrarel.cloudhome.stubserver.Model
import com.melrarel.cloudhome.tap
import com.melrarel.cloudhome.utils.DaoManager
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class CloudFragmentTest : AppTest() {

    private fun cloudTab(): CloudFragment {
        val main = signedIn()
        main.findViewById<RadioButton>(R.id.radio_corner).performClick()
        return main.supportFragmentManager.fragments.first { it is CloudFragment } as CloudFragment
    }

    @Test
    fun newAlarmsStoredFilteredPicturedAndDeleted() {
        val cam = bind(HOME_CAM)
        // Alarms from 120 s and 60 s ago are today and the one from 172800 s ago is not, so all
        // three reach the database but only two reach the list; media ids m120, m60 and m172800
        // keep them apart.
        for ((type, ago) in listOf(1 to 120L, 2 to 60L, 1 to 2 * 86400L)) {
            cam.alarms.add(Model.Alarm(type, System.currentTimeMillis() / 1000 - ago, """{"media":{"id":"m$ago","pre":0,"res":["gif"]}}"""))
        }
        val cloud = cloudTab()
        val dao = DaoManager.getInstance().daoSession.alarmBeanDao
        waitFor("today's alarms from the server") { cloud.alarmItemAdapter.data.size == 2 && dao.count() == 3L }
        // Today and the day two days back give the two entries.
        assertEquals(2, cloud.schemMap.size) // the days the calendar marks
        // The list starts with the type-2 alarm from 60 s ago, the newer of today's two.
        assertEquals(2, cloud.alarmItemAdapter.data[0].msgType)
        waitFor("the rich-media address") { cloud.alarmItemAdapter.richUrl != null }

        val root = cloud.requireView()
        root.findViewById<CheckBox>(R.id.type_tv).isChecked = true
        cloud.alertPop.contentView.findViewById<View>(R.id.move_alert_tv).performClick()
        // Filtering to motion leaves today's one type-1 alarm.
        waitFor("motion alarms of today") { cloud.alarmItemAdapter.data.singleOrNull()?.msgType == 1 }
        val motion = cloud.alarmItemAdapter.data[0]
        // The picture folder name is the camera's MAC followed directly by the alarm's msgId, and
        // the first picture is 1.jpg.
        waitFor("its pictures fetched and kept") { File(Constant.IMAGE_ALARM_PATH + "/" + HOME_CAM_MAC + motion.msgId + "/1.jpg").length() > 0 }
        // These three taps choose every listed row and ask to delete; only the motion alarm is
        // listed, so only it is deleted.
        for (id in listOf(R.id.operate_tv, R.id.choice_tv, R.id.delete_img)) root.findViewById<View>(id).performClick()
        latestDialog()!!.findViewById<TextView>(R.id.confirm_tv).performClick()
        // Of the three stored rows one goes, leaving 2 in the table.
        waitFor("the chosen alarm deleted") { cloud.alarmItemAdapter.data.isEmpty() && dao.count() == 2L }
    }

    @Test
    fun alarmUncheckedAfterChoosingAllIsKept() {
        val cam = bind(HOME_CAM)
        // Two type-1 alarms from the same second, both with empty JSON.
        repeat(2) { cam.alarms.add(Model.Alarm(1, System.currentTimeMillis() / 1000, "{}")) }
        val cloud = cloudTab()
        val dao = DaoManager.getInstance().daoSession.alarmBeanDao
        waitFor("today's alarms") { cloud.alarmItemAdapter.data.size == 2 }
        val root = cloud.requireView()
        for (id in listOf(R.id.operate_tv, R.id.choice_tv)) root.findViewById<View>(id).performClick()
        tap(root.findViewById<RecyclerView>(R.id.recycle_View), 0, R.id.xuanze_check) // row 0 unchecked again
        root.findViewById<View>(R.id.delete_img).performClick()
        latestDialog()!!.findViewById<TextView>(R.id.confirm_tv).performClick()
        // The wait ends on any reload below 2; the exact counts are asserted afterwards.
        waitFor("the list reloaded") { cloud.alarmItemAdapter.data.size < 2 }
        val kept = dao.loadAll().map { it.msgId }
        assertEquals(1, kept.size)
        // The one id kept in the table must be the one still listed.
        assertEquals(kept, cloud.alarmItemAdapter.data.map { it.msgId })
    }
}
