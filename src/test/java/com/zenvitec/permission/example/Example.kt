/*
 * The README's example: a host app asks for the notification permission and sends the user to the
 * app's settings, while Robolectric plays the system and the user. Input, as -D properties:
 * notifications=on|off (before the call) and answer=grant|deny (the user's answer; in settings,
 * grant turns notifications on).
 */
package com.zenvitec.permission.example

import android.app.Activity
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.provider.Settings
import com.zenvitec.permission.BuzzPermission
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Example {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val grant = System.getProperty("answer", "grant") == "grant"

    @Before
    fun setNotifications() = notifications.setNotificationsEnabled(System.getProperty("notifications", "off") == "on")

    /** The system: shows the activity that the library started, if it started one. */
    @Suppress("UNCHECKED_CAST")
    private fun startedActivity(): Activity? = shadowOf(app).nextStartedActivity?.let {
        Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get()
    }

    @Test
    fun requestNotificationPermissionIfNeeded() {
        BuzzPermission().requestNotificationPermissionIfNeeded(app)
            .subscribe { status -> println("requestNotificationPermissionIfNeeded: $status") }
        startedActivity()?.let { activity ->
            val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions
            val answer = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            activity.onRequestPermissionsResult(0, asked, IntArray(asked.size) { answer })
        }
    }

    @Test
    fun startSettingsActivityForNotification() {
        BuzzPermission().startSettingsActivityForNotification(app)
            .subscribe { status -> println("startSettingsActivityForNotification: $status") }
        startedActivity()?.let { activity ->
            val settings = shadowOf(activity).nextStartedActivityForResult.intent
            check(settings.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS) { "not the settings page: $settings" }
            check(settings.dataString == "package:${app.packageName}") { "not this app's page: $settings" }
            notifications.setNotificationsEnabled(grant)
            shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null)
        }
    }
}
