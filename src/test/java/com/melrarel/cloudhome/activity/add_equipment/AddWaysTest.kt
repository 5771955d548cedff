/*
 * Walks the ways of adding a camera. Each choice on the ways screen leads to the scanner or the
 * LAN search, and a scanned code's uid decides which preparation screen comes next. A code too
 * short to hold a uid is refused. A code decoded from a picture picked from the gallery is routed
 * the same way, and a uid already in the local device table is refused by finishing the scanner. A
 * last test checks that the init screen's checkbox switches the next button's background. `next`
 * reduces each started intent to its target class and `uid` extra for comparison.
 */
package com.melrarel.cloudhome.activity.add_equipment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.add_equipment.gun.GunCameraPrepareActivity
import com.melrarel.cloudhome.activity.add_equipment.zxing.ScanZxingActivity
import com.melrarel.cloudhome.activity.setting.SafeSettingActivity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.utils.DaoManager
import com.melrarel.cloudhome.utils.dordato.QRCodeEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class AddWaysTest : AppTest() {

    /**
     * Pairs the class of the next started screen with its `uid` extra. The uid is null when the
     * intent carries none.
     */
    private fun next(from: Activity) = started(from).let { it.component!!.className to it.getStringExtra("uid") }

    @Test
    fun eachWayLeadsOnAndAScanRoutesByUid() {
        // The shadow clock is moved forward 5 seconds before any click is made.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        val ways = launch(AddEquipmentWaysActivity::class.java)
        // `r1` and `r3` both open the scanner and differ only in the `MyApplication.ADD_TAG` they
        // set. `r2` opens the LAN search.
        ways.findViewById<View>(R.id.r1).performClick()
        assertEquals(ScanZxingActivity::class.java.name to null, next(ways))
        assertEquals("qr_code", MyApplication.ADD_TAG)
        ways.findViewById<View>(R.id.r3).performClick()
        assertEquals(ScanZxingActivity::class.java.name to null, next(ways))
        assertEquals("sound_wave", MyApplication.ADD_TAG)
        ways.findViewById<View>(R.id.r2).performClick()
        assertEquals(LocalAreaSearchActivity::class.java.name to null, next(ways))

        // Each uid maps to the screen the scanner must open for it, with the uid passed on as an
        // extra.
        val routes = mapOf(
            "IVYGUNL0000000000004LZ" to GunCameraPrepareActivity::class.java,
            "IVYNVR000000000000054Z" to SafeSettingActivity::class.java,
            "IVYSOUND000000000002FZ" to AddEquipmentPrepareActivity::class.java
        )
        for ((uid, screen) in routes) {
            val scan = launch(ScanZxingActivity::class.java)
            // Scanned text has the form `u=<uid>;e=`, and the scanner takes the uid from it.
            scan.onScanQRCodeSuccess("u=$uid;e=")
            assertEquals(screen.name to uid, next(scan))
        }
        // A code too short to hold a uid is refused, and the scanner stays open for another try.
        val short = launch(ScanZxingActivity::class.java)
        short.onScanQRCodeSuccess("u=ABC;e=")
        assertEquals("识别失败了", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(short).nextStartedActivity)
        assertFalse(short.isFinishing)
        // The preparation screen passes its uid on to the WiFi message screen.
        val prepare = launch(AddEquipmentPrepareActivity::class.java, Intent().putExtra("uid", "IVYSOUND000000000002FZ"))
        prepare.findViewById<View>(R.id.go_tv).performClick()
        assertEquals(SetWifiMessageActivity::class.java.name to "IVYSOUND000000000002FZ", next(prepare))
    }

    @Test
    fun aPictureFromTheGalleryIsDecodedAndAnAddedUidRefused() {
        // A QR code made with the app's own encoder at 300 pixels is saved as a PNG. The gallery
        // result can then point at it with a file URI.
        val picture = File(app.cacheDir, "qr.png")
        picture.outputStream().use {
            QRCodeEncoder(app, "u=IVYGUNM0000000000003MZ;e=", 300, false).encodeAsBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val scan = launch(ScanZxingActivity::class.java)
        // The picture checkbox asks for a gallery pick, started for a result.
        scan.findViewById<View>(R.id.picture_checkBox).performClick()
        val pick = shadowOf(scan).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The pick result carries the PNG's URI. The scanner decodes it and routes the uid like a
        // camera scan.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        assertEquals(GunCameraPrepareActivity::class.java.name to "IVYGUNM0000000000003MZ", next(scan))

        // Storing the same uid in the local device table marks it as already added.
        DaoManager.getInstance().daoSession.deviceEntityDao.insertOrReplace(
            DeviceEntity().apply { uid = "IVYGUNM0000000000003MZ"; macAddr = "00:62:6e:00:00:03" })
        val again = launch(ScanZxingActivity::class.java)
        again.onScanQRCodeSuccess("u=IVYGUNM0000000000003MZ;e=")
        // Scanning an added uid finishes the scanner.
        assertTrue(again.isFinishing)
    }

    @Test
    fun initEquipmentCheckboxEnablesNext() {
        val init = launch(InitEquipmentActivity::class.java)
        val next = init.findViewById<TextView>(R.id.next_tv)
        init.findViewById<CheckBox>(R.id.checkbox).performClick()
        // Drawables are compared by `constantState`, because each `getDrawable` call returns a new
        // instance. Checking turns the button blue, and unchecking turns it gray again.
        assertEquals(init.getDrawable(R.drawable.bg_round_blue)!!.constantState, next.background.constantState)
        init.findViewById<CheckBox>(R.id.checkbox).performClick()
        assertEquals(init.getDrawable(R.drawable.round_gray_blue)!!.constantState, next.background.constantState)
    }
}
