/*
 * Drives the nearby-cameras tab: sorting by distance, the live view, the opening-hours dialog,
 * map-app navigation and relocation, plus one pure sorting check. Each UI test first places a
 * location fix and cameras on the server with cameras(), sets the clock where hours matter, then
 * calls epidemicTab(), which returns the list once its first row exists. epidemicTab() also
 * empties the main activity's queue of started screens, so later reads see only what the test's
 * taps launched.
 */
package com.melrarel.cloudhome.fragment.epidemic

import android.Manifest
import android.content.pm.PackageInfo
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.activity.epidemic.EpidemicActivity
import com.melrarel.cloudhome.entity.EpidemicPosListEntity
import com.melrarel.cloudhome.stubserver.Model.VmsCamera
import com.melrarel.cloudhome.utils.UtilTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tall screen, so the rows of a list all show. */
@Config(qualifiers = "h2000dp")
class EpidemicFragmentTest : AppTest() {
    /**
     * A GPS-provider location at the given coordinates, stamped with the current time rather than
     * left at zero.
     */
    private fun fix(lat: Double, lon: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; time = System.currentTimeMillis()
    }

    /**
     * A getter, so each use reads the shadow of the current application's LocationManager.
     */
    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))

    /** Location allowed, the platform at (30, 120); cameras the given metres due north of it, in the frame the list uses. */
    private fun cameras(vararg north: Pair<String, Double>) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        locations.simulateLocation(fix(30.0, 120.0))
        // here[0] is the latitude and here[1] the longitude: VmsCamera takes longitude and then
        // latitude, as the far camera (121.0, 31.0) in the last test shows.
        val here = UtilTool.gd2bd(30.0, 120.0)
        // Metres become degrees by dividing by 6378137, the WGS 84 equatorial radius, and
        // converting from radians. For example, 800 m gives about 1.254e-4 rad, or about 0.00719°.
        // This is added to latitude only, so the camera lies due north.
        north.forEach { (name, m) ->
            server.vms.cameras.add(VmsCamera("ipc-$name", name, "0", here[1], here[0] + Math.toDegrees(m / 6378137.0)))
        }
    }

    /** The app from its start to the third tab ("防疫" first), until the rows show. */
    private fun epidemicTab(): RecyclerView {
        val main = signedIn()
        main.findViewById<View>(R.id.radio_play).performClick()
        val list = main.findViewById<View>(R.id.all_frame).findViewById<RecyclerView>(R.id.recycle_View)
        // The wait ends only once row 0 has a view holder, so later reads see the loaded rows.
        waitFor("the nearby cameras") { list.findViewHolderForAdapterPosition(0) != null }
        shadowOf(main).clearNextStartedActivities() // the start's own permission requests
        return list
    }

    /**
     * The !! fails the test at once if row i has no view holder yet.
     */
    private fun row(list: RecyclerView, i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun nearbyCamerasNearestFirstAndTapOpensLive() {
        // The farthest lies inside the 20 km range only when the query is sent in the cameras' frame.
        cameras("北卡口" to 3000.0, "东卡口" to 800.0, "远卡口" to 19600.0)
        // Noon lies within 08:00-17:59, the hours checked in outsideOpeningHoursTapShowsTips, so
        // the tap below opens the live view.
        atHour(12)
        val list = epidemicTab()
        // The rows are ordered by distance (800 < 3000 < 19600), not in the order the cameras were
        // added. 800 m shows in metres, while 3000 m and 19600 m show in kilometres, each with two
        // decimals.
        assertEquals(listOf("东卡口", "距离检测点800.00m", "北卡口", "距离检测点3.00km", "远卡口", "距离检测点19.60km"),
            texts(list))
        val picture = row(list, 0).findViewById<ImageView>(R.id.current_img)
        // The wait passes only when the drawable is a bitmap as wide as its ImageView, not when
        // any drawable is set.
        waitFor("the camera's picture") { (picture.drawable as? BitmapDrawable)?.bitmap?.width == picture.width }
        row(list, 0).findViewById<View>(R.id.mmp).performClick()
        // Row 0 is the nearest camera, so the deviceEntity extra must carry ipc-东卡口.
        val live = started(list.context as MainActivity)
        assertEquals("ipc-东卡口", (live.getSerializableExtra("deviceEntity") as EpidemicPosListEntity.MapPosListDTO).ipcId)
        val player = open(live) as EpidemicActivity
        waitFor("the stream address") { player.liveUrl != null }
        assertTrue(player.liveUrl!!.contains("/vms/live?deviceID=ipc-"))
        // The camera's frames show: the loading text hides, and no retry text shows.
        waitFor("the live frames") { texts(player.window.decorView).isEmpty() }
    }

    @Test
    fun camerasAtEqualDistancesSort() {
        // The fixed seed keeps the 200 distances the same on every run. With only 0, 1 and 2
        // possible, most comparisons are between equal values, yet the result must still be in
        // ascending order.
        val random = java.util.Random(1)
        val items = List(200) { EpidemicPosListEntity.MapPosListDTO().apply { distance = random.nextInt(3).toDouble() } }
        assertEquals(items.map { it.distance }.sorted(), items.sorted().map { it.distance })
    }

    @Test
    fun outsideOpeningHoursTapShowsTips() {
        cameras("东卡口" to 800.0)
        // 22:00 lies outside 08:00-17:59, so the same tap shows the tips dialog and starts
        // nothing.
        atHour(22)
        val list = epidemicTab()
        row(list, 0).findViewById<View>(R.id.mmp).performClick()
        assertTrue(texts(latestDialog()!!.window!!.decorView).any { it.contains("08:00-17:59") })
        assertNull(shadowOf(list.context as MainActivity).nextStartedActivity)
    }

    @Test
    fun navigationButtonOffersInstalledMapApp() {
        // The package manager's shadow lists the com.autonavi.minimap package as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        cameras("东卡口" to 800.0)
        val list = epidemicTab()
        row(list, 0).findViewById<View>(R.id.daohang_img).performClick()
        val choices = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.pop_recycleView)
        waitFor("the map apps") { choices.findViewHolderForAdapterPosition(0) != null }
        val amap = choices.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.daohang_name_tv)
        assertEquals("高德", amap.text)
        amap.performClick()
        val route = started(list.context as MainActivity).data.toString()
        // The route is passed as the message so that a failure prints the whole URI. The check
        // fixes only the first two decimals of the destination latitude and the tail holding the
        // name.
        assertTrue(route, route.startsWith("amapuri://route/plan/?dlat=30.00") && route.endsWith("dname=东卡口&dev=0&t=0"))
    }

    @Test
    fun relocatingListsTheCamerasNearTheNewPlace() {
        cameras("东卡口" to 800.0)
        // This camera is added at longitude 121, latitude 31 without gd2bd. It lies about 1° from
        // (30, 120), far beyond 20 km, so the first list leaves it out.
        server.vms.cameras.add(VmsCamera("ipc-far", "远方卡口", "0", 121.0, 31.0))
        val list = epidemicTab()
        assertEquals(listOf("东卡口", "距离检测点800.00m"), texts(list))
        // The new place is set as the last known GPS location, not simulated as an update;
        // near_location_tv then asks for cameras near it.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.0, 121.0))
        (list.context as MainActivity).findViewById<View>(R.id.near_location_tv).performClick()
        waitFor("the cameras near the new place") { texts(list).firstOrNull() == "远方卡口" }
        // Two texts mean a single row (name and distance): the camera north of (30, 120) is now
        // far away and drops out.
        assertEquals(2, texts(list).size)
    }
}
