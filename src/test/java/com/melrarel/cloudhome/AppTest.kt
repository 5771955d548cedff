package com.melrarel.cloudhome

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ivyio.sdk.IvyDevice
import com.melrarel.cloudhome.activity.MainActivity
import com.melrarel.cloudhome.activity.login.SplashActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.RetrofitHelpVms
import com.melrarel.cloudhome.stubserver.StubServer
import com.melrarel.cloudhome.utils.AntiShake
import com.melrarel.cloudhome.utils.DaoManager
import com.melrarel.cloudhome.utils.SPUtils
import com.melrarel.cloudhome.utils.SignUtils
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import androidx.core.content.FileProvider
import androidx.test.platform.app.InstrumentationRegistry
import java.lang.reflect.Modifier
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Base of the app's job tests: the backend replacement runs in-process on the port the app's
 * setting names, the device stand-in and the server start empty for each test, and screens are
 * driven as a user would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server: StubServer by lazy { StubServer().start(StubServer.DEFAULT_PORT) }

        /** Constant's path fields as the process starts: SplashActivity makes them absolute once a start. */
        private val constantPaths = Constant::class.java.declaredFields
            .filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) && it.type == String::class.java }
            .associateWith { it.get(null) }

        /** The process's crash handler before any start: Bugly's, which each start installs, ends the JVM. */
        private val processCrashHandler = Thread.getDefaultUncaughtExceptionHandler()

        /** A zone whose offset puts the present at [hour] o'clock. */
        private fun zoneAt(hour: Int): TimeZone {
            val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
            return TimeZone.getTimeZone("GMT%+d".format(hour - utc))
        }

        /** The phone's zone: the run starts at noon, so today holds the records and alarms of the hours before. */
        private val noon = zoneAt(12)
    }

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetWorld() {
        TimeZone.setDefault(noon)
        // Robolectric's sandboxes each hold a server: the one of this test's sandbox takes the port.
        server.start(StubServer.DEFAULT_PORT).reset()
        IvyDevice.reset()
        // One process serves all tests: drop what the previous test's Application left behind.
        DaoManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        RetrofitHelpVms.clearInstance()
        // The clock starts again each test: clicks let through by earlier tests would block taps.
        AntiShake::class.java.getDeclaredField("lastClicks").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        MyApplication.BASE_SERVER = null
        // FileProvider keeps the roots it read, and each test has its own files folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        constantPaths.forEach { (field, value) -> field.set(null, value) }
    }

    private val opened = ArrayList<Activity>()

    /** Screens a test opened are closed after it, so their requests still on the way end with them. */
    @After
    fun closeScreens() {
        for (a in opened.reversed()) if (!a.isDestroyed) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a)
        // Work a test left running in the background does not end the later tests with it.
        Thread.setDefaultUncaughtExceptionHandler(processCrashHandler)
    }

    /** The clock reads [hour] o'clock. */
    fun atHour(hour: Int) = TimeZone.setDefault(zoneAt(hour))

    /**
     * Runs the main looper until [condition] holds (network and device replies arrive on other
     * threads). Its clock moves on as the time passes, so the frames that lay out changed lists come.
     */
    fun waitFor(what: String = "condition", timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    fun <A : Activity> launch(type: Class<A>, intent: Intent = Intent()): A =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get().also { opened.add(it) }

    /** Waits until [from] starts another screen, and returns its intent. */
    fun started(from: Activity, timeoutMs: Long = 20000): Intent {
        var next: Intent? = null
        waitFor("a screen to start", timeoutMs) { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    /** Opens the screen [intent] names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            .also { opened.add(it) }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The texts a user sees under [root]. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** An account on the server, made as RegisterActivity makes one (user/regist_v2). */
    fun account(phone: String, password: String) {
        post(
            "user/regist_v2", mapOf(
                "username" to phone, "password" to SignUtils.getMD5String(password), "country" to "CN",
                "language" to "zh", "accessType" to "2", "oemCode" to "9000", "needActive" to "0",
                "isNewAppRegister" to "1"
            )
        )
    }

    /**
     * Starts the app as the launcher does with [phone] signed in before (consent given, saved
     * credentials): Splash logs in, reads the server info, binds push and opens MainActivity.
     */
    fun signedIn(phone: String = "13800000001", password: String = "pass1234"): MainActivity {
        account(phone, password)
        SPUtils.put("has_agree", true)
        SPUtils.put("username", phone)
        SPUtils.put("password", SignUtils.getMD5String(password))
        val splash = launch(SplashActivity::class.java)
        val main = open(started(splash)) as MainActivity
        assertNotNull(MyApplication.BASE_SERVER)
        return main
    }

    fun post(path: String, params: Map<String, String>): String {
        val body = params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        val c = URL("http://127.0.0.1:${StubServer.DEFAULT_PORT}/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(body.toByteArray()) }
        return c.inputStream.use { String(it.readBytes()) }
    }
}
