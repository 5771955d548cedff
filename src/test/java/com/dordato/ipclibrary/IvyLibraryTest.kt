/*
 * Drives the camera and NVR library through its callback API under Robolectric, with device state
 * reset by IvyDevice.reset before each test. Asynchronous calls go through call, which records the
 * callback's outcome in a Reply and runs the main looper until one arrives. Calls such as login()
 * return their code directly. Tests that follow progress add a java.util.Observer to the device
 * object, keep only Messages with the awaited what code, and remove the observer once the wait
 * ends.
 */
package com.dordato.ipclibrary

import android.os.Message
import com.dordato.ipclibrary.model.DevAudioDetect
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType0
import com.dordato.ipclibrary.model.PushConfigInfo
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.dordato.ipclibrary.sdk.SDKManager
import com.ivyio.sdk.IvyDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.Observer

/** The camera/NVR library (IvyCamera, IvyNVR, SDKManager) against the device stand-in. */
@RunWith(RobolectricTestRunner::class)
class IvyLibraryTest {
    /**
     * Shared SDK singleton, used for factory and sound-wave passwords, LAN discovery, sound-wave
     * adding and QR info.
     */
    private val sdk = SDKManager.getInstance()

    /** What a library call posted: onSuccess value, or onError / onLoginError code. */
    class Reply<T>(var value: T? = null, var error: Int? = null, var loginError: Int? = null, var done: Boolean = false)

    /**
     * Hands start a callback whose three methods each store their argument and set done, then
     * blocks until done. The Reply holds either value or one of the two error codes; a callback
     * that never fires fails the test after 20 seconds.
     */
    private fun <T> call(start: (ISdkCallback<T>) -> Unit): Reply<T> {
        val r = Reply<T>()
        start(object : ISdkCallback<T> {
            override fun onSuccess(t: T) { r.value = t; r.done = true }
            override fun onError(code: Int) { r.error = code; r.done = true }
            override fun onLoginError(code: Int) { r.loginError = code; r.done = true }
        })
        // Replies are posted rather than returned, so this wait has to run the main looper, not
        // just sleep.
        waitFor { r.done }
        return r
    }

    /**
     * Checks the condition, idles the main looper and sleeps 10 ms per round, failing with "timed
     * out" once 20000 ms have passed.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    /**
     * A new handle on each call, so a value set through one home() and read through another must
     * come from device state, not the handle.
     */
    private fun home() = IvyCamera(HOME, "cloud_user", "home-0006")

    /**
     * Credentials, presets, settings and the SD card changed by one test would otherwise carry
     * into the next.
     */
    @Before
    fun reset() = IvyDevice.reset()

    @Test
    fun loginIsRefusedUntilFactoryCredentialsAreChanged() {
        // With the factory password, loginDevice reports login error 15; after modifyUsrNameAndPwd
        // on that handle, new handles expect 0 for the new pair, 3 for the old factory pair and 3
        // for a wrong password.
        val factory = sdk.getFactoryPassword(GUN)
        val camera = IvyCamera(GUN, "admin", factory)
        assertEquals(15, call<Any?> { camera.loginDevice(it) }.loginError)
        val change = call<Any?> { camera.modifyUsrNameAndPwd("owner", "s3cret", it) }
        assertTrue(change.done && change.error == null && change.loginError == null)
        // The handle that changed credentials is released before new handles log in with them.
        camera.destroyBySyn()
        assertEquals(0, IvyCamera(GUN, "owner", "s3cret").login())
        assertEquals(3, IvyCamera(GUN, "admin", factory).login())
        assertEquals(3, call<Any?> { IvyCamera(GUN, "owner", "wrong").loginDevice(it) }.loginError)
    }

    @Test
    fun deviceInfoAndAbility() {
        val camera = home()
        val info = call { camera.getDevInfo(it) }.value!!
        assertEquals(HOME, info.uid)
        assertEquals("Living room", info.devName)
        val ability = call { camera.getDevAbility(it) }.value!!
        assertTrue(ability.isEnablePTZ && ability.audioFlag && ability.isEnableMirror)
        assertFalse(ability.isEnableWhiteLight)
        assertEquals(31501, ability.model)
    }

    @Test
    fun soundDetectionSetOnAFreshHandleIsReadBack() {
        // Seven schedule entries, each 255; the set reply must equal this object, and a fresh
        // handle must read back enable 1, sensitivity 2 and 255 in the last entry.
        val detect = DevAudioDetect().apply { enable = 1; sensitivity = 2; schedule = LongArray(7) { 255L } }
        assertEquals(detect, call<DevAudioDetect> { home().setAudioDetectConfig(detect, it) }.value)
        val read = call<DevAudioDetect> { home().getAudioDetectConfig(it) }.value!!
        assertEquals("1 2 255", "${read.enable} ${read.sensitivity} ${read.schedule[6]}")
    }

    @Test
    fun pushConfigSetIsReadBackOnAFreshHandle() {
        // Success here means no onError code; a login error would also leave error null.
        assertTrue(call<Any?> { home().setPushConfig("home-tag", "push.local", 9000, false, it) }.error == null)
        val read = call<PushConfigInfo> { home().getPushConfig(0, it) }.value!!
        assertEquals("home-tag push.local 9000", "${read.FosTag} ${read.server} ${read.port}")
    }

    @Test
    fun ptzPresets() {
        val camera = home()
        // The four edge presets exist before any add and refuse deletion; added names append in
        // order, deletePTZPreset replies with the list left, and going to a deleted preset fails.
        val fixed = listOf("TopMost", "BottomMost", "LeftMost", "RightMost")
        assertEquals(fixed, call { camera.getPTZPresetList(it) }.value!!.pointName.toList())
        call<Any?> { camera.addPTZPreset("door", it) }
        call<Any?> { camera.addPTZPreset("gate", it) }
        assertEquals(fixed + listOf("door", "gate"), call { camera.getPTZPresetList(it) }.value!!.pointName.toList())
        assertEquals(fixed + listOf("gate"), call { camera.deletePTZPreset("door", it) }.value!!.pointName.toList())
        assertTrue(call { camera.deletePTZPreset("TopMost", it) }.error != null)
        assertTrue(call<Any?> { camera.goToPTZPresetPoint("door", it) }.error != null)
    }

    @Test
    fun sdCardRecordsFillItAndFormatEmptiesIt() {
        val camera = home()
        val before = call { camera.getSDInfo(it) }.value!!
        assertTrue(before.isExist && before.freeSpace < before.totalSpace)
        assertTrue(call<Any?> { camera.formatSD(it) }.error == null)
        val after = call { camera.getSDInfo(it) }.value!!
        assertEquals(after.totalSpace, after.freeSpace)
    }

    @Test
    fun recordListComesInPagesOfForty() {
        val camera = home()
        // The window starts 40 hours ago and spans 86399 seconds; offset 0 gives the first page of
        // 40 and offset 40 the next.
        val start = (System.currentTimeMillis() / 1000 - 40 * 3600).toInt()
        val first = call { camera.getPBList(start, start + 86399, 2, 0, it) }.value!!
        assertTrue(first.totalCount >= 144)
        assertEquals(40, first.curCnt)
        val second = call { camera.getPBList(start, start + 86399, 2, 40, it) }.value!!
        val last = first.recordList[39] as PlaybackRecordListInfoArgsType0
        // Pages join without a gap: record 39 of the first page ends where record 0 of the second
        // starts.
        assertEquals(last.eTime, (second.recordList[0] as PlaybackRecordListInfoArgsType0).sTime)
    }

    @Test
    fun nvrChannelsArriveWithEvent42020AndRecordsSpanPages() {
        val nvr = IvyNVR(NVR, "admin", "nvr-0005")
        var events = 0
        // The channel list comes after login as a Message with what 42020; exactly one is awaited
        // before nvripcInfos is read.
        val observer = Observer { _, arg -> if ((arg as Message).what == 42020) events++ }
        nvr.addObserver(observer)
        assertTrue(call<Any?> { nvr.loginDevice(it) }.done)
        waitFor { events == 1 }
        nvr.deleteObserver(observer)
        assertEquals(listOf("Front door", "Garden", "Garage"), nvr.nvripcInfos.map { it.devName })
        assertEquals(listOf(1, 1, 0), nvr.nvripcInfos.map { it.isOnline })
        val start = System.currentTimeMillis() / 1000 - 30 * 3600
        // Unlike the camera's paged call, this returns more than 40 records for channel 3 in one
        // list, each starting after the window start.
        val records = call { nvr.getPBList(3, start, start + 86399, 1, it) }.value!!
        assertTrue(records.size > 40 && records.all { (it as PlaybackRecordListInfoArgsType0).sTime > start })
    }

    @Test
    fun firmwareProgressFromEvent42019() {
        val camera = home()
        // 200000 zero bytes, passed as a file URI.
        val firmware = File.createTempFile("firmware", ".bin").apply { writeBytes(ByteArray(200_000)) }
        // The waitFor condition reads this list while the observer appends to it.
        val reports = java.util.concurrent.CopyOnWriteArrayList<String>()
        val observer = Observer { _, arg -> (arg as Message).takeIf { it.what == 42019 }?.let { reports.add(it.obj as String) } }
        camera.addObserver(observer)
        assertTrue(call<Any?> { camera.setOnlineUpgrade(firmware.toURI().toString(), it) }.error == null)
        // Progress reports are JSON text; the wait ends at a "state":3 report, and the first
        // report must carry "state":1 with more than two in all.
        waitFor { reports.any { it.contains("\"state\":3") } }
        camera.deleteObserver(observer)
        assertTrue(reports.size > 2 && reports.first().contains("\"state\":1"))
    }

    @Test
    fun soundWaveOrQrCodeBringsACameraOntoTheLan() {
        // True when LAN discovery lists uid.
        val onLan = { uid: String -> sdk.discoveryDeviceInWLAN().any { it.uid == uid } }
        assertFalse(onLan(SOUND) || onLan(PLAIN))
        sdk.startSoundWaveAdd(SOUND, "HomeNet", "pw", 1)
        // The same sound-wave call brings SOUND onto the LAN but not PLAIN, which joins only once
        // IvyDevice.scanQRCode accepts the createQRInfo text.
        sdk.startSoundWaveAdd(PLAIN, "HomeNet", "pw", 1)
        assertTrue(onLan(SOUND) && !onLan(PLAIN))
        assertTrue(IvyDevice.scanQRCode(PLAIN, sdk.createQRInfo("HomeNet", "pw")) && onLan(PLAIN))
        // Logging in with the sound-wave password still reports 15, the code factory credentials
        // get in the first test.
        val camera = IvyCamera(SOUND, "admin", sdk.getUnfeelingPassword(SOUND))
        assertEquals(15, camera.login())
    }

    /**
     * Device UIDs; HOME is also the camera that home() opens.
     */
    companion object {
        const val PLAIN = "IVYPLAIN0000000000010Z"
        const val SOUND = "IVYSOUND000000000002FZ"
        const val GUN = "IVYGUNM0000000000003MZ"
        const val NVR = "IVYNVR000000000000054Z"
        const val HOME = "IVYHOME00000000000060Z"
    }
}
