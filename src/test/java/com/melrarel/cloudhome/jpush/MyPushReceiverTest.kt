/*
 * Sends the push SDK's custom-message broadcast to the app and checks that a notification with id
 * 8 and title 报警类型 is posted.
 */
package com.melrarel.cloudhome.jpush

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MyPushReceiverTest {
    @Test
    fun aCustomMessageShowsTheNotification() {
        val app = RuntimeEnvironment.getApplication()
        // Category and package both name the app, so only its own receivers get the intent, with a
        // message id and text as extras.
        app.sendBroadcast(
            Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory(app.packageName).setPackage(app.packageName)
                .putExtra("msgId", "1").putExtra("message", "motion")
        )
        // Runs the main looper's pending work, delivering the broadcast before the check.
        ShadowLooper.idleMainLooper()
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(8)
        assertEquals("报警类型", shown.extras.getString(Notification.EXTRA_TITLE))
    }
}
