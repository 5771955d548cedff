package com.melrarel.cloudhome.fragment.cloud

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.HOME_CAM
import com.melrarel.cloudhome.HOME_CAM_MAC
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.bind
import com.melrarel.cloudhome.stubserver.Model
import com.melrarel.cloudhome.utils.DaoManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CloudFragmentTest : AppTest() {

    private fun alarm(type: Int, secondsAgo: Long, media: String) = Model.Alarm(
        type, System.currentTimeMillis() / 1000 - secondsAgo, """{"media":{"id":"$media","pre":0,"res":["gif"]}}"""
    )

    @Test
    fun newAlarmsStoredFilteredPicturedAndDeleted() {
        val cam = bind(HOME_CAM)
        cam.alarms.add(alarm(1, 120, "m-old"))
        cam.alarms.add(alarm(2, 60, "m-sound"))
        cam.alarms.add(alarm(1, 2 * 86400, "m-motion"))
        val main = signedIn()
        main.findViewById<RadioButton>(R.id.radio_corner).performClick()
        val cloud = main.supportFragmentManager.fragments.first { it is CloudFragment } as CloudFragment
        val dao = DaoManager.getInstance().daoSession.alarmBeanDao
        waitFor("today's alarms from the server") { cloud.alarmItemAdapter.data.size == 2 && dao.count() == 3L }
        assertEquals(2, cloud.schemMap.size) // the days the calendar marks

        val first = cloud.alarmItemAdapter.data[0]
        assertEquals(2, first.msgType)
        waitFor("its pictures fetched and kept") { File(Constant.IMAGE_ALARM_PATH + "/" + HOME_CAM_MAC + first.msgId + "/1.jpg").length() > 0 }

        val root = cloud.requireView()
        root.findViewById<CheckBox>(R.id.type_tv).isChecked = true
        cloud.alertPop.contentView.findViewById<View>(R.id.move_alert_tv).performClick()
        waitFor("motion alarms of today") { cloud.alarmItemAdapter.data.size == 1 && cloud.alarmItemAdapter.data[0].msgType == 1 }

        root.findViewById<View>(R.id.operate_tv).performClick()
        root.findViewById<View>(R.id.choice_tv).performClick()
        root.findViewById<View>(R.id.delete_img).performClick()
        latestDialog()!!.findViewById<TextView>(R.id.confirm_tv).performClick()
        waitFor("the chosen alarm deleted") { cloud.alarmItemAdapter.data.isEmpty() && dao.count() == 2L }
    }
}
