/*
 * Robolectric tests drive BuzzPermission's notification request and settings flows. Each test sets
 * the shadow NotificationManager's enabled flag, calls the library, builds whatever activity the
 * library started from the application's next started intent, and plays the user's answer into it.
 * The returned Single is checked, and the activity must be finishing. Two tests start the internal
 * activities with a bare intent and watch RxBus for the PermissionCompleteEvent.
 */
package com.zenvitec.permission

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import com.zenvitec.lib.rxbus.RxBus
import com.zenvitec.permission.internal.PermissionActivity
import com.zenvitec.permission.internal.PermissionForwardSettingsActivity
import com.zenvitec.permission.internal.eventbus.PermissionCompleteEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BuzzPermissionTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * This flag is what the library reads as notifications being on, so tests flip it between
     * calls.
     */
    private fun setNotificationsEnabled(enabled: Boolean) =
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(enabled)

    @Test
    fun requestReturnsTheUsersAnswerOnlyWhileNotificationsAreOff() {
        // With notifications already on, the answer is GRANTED without any activity, so
        // blockingGet cannot hang and no intent is queued.
        setNotificationsEnabled(true)
        assertEquals(GrantStatus.GRANTED, BuzzPermission().requestNotificationPermissionIfNeeded(app).blockingGet())
        assertNull(shadowOf(app).nextStartedActivity)

        setNotificationsEnabled(false)
        // Each answer gets a fresh BuzzPermission and activity, so one round cannot leak into the
        // next.
        for ((answer, expected) in mapOf(
            PackageManager.PERMISSION_DENIED to GrantStatus.DENIED,
            PackageManager.PERMISSION_GRANTED to GrantStatus.GRANTED,
        )) {
            // test() subscribes before the activity reports, and the activity must be built after
            // this call because nextStartedActivity takes the intent the call queued.
            val result = BuzzPermission().requestNotificationPermissionIfNeeded(app).test()
            val activity = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(app).nextStartedActivity)
                .setup().get()
            val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions
            // The activity gets back the permissions it actually asked for, with one answer, as
            // the system would after the dialog.
            activity.onRequestPermissionsResult(0, asked, intArrayOf(answer))
            result.assertValue(expected)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun permissionActivityWithoutListFinishesWithoutEvent() {
        // The bus is a PublishSubject, so the subscription must exist before the activity runs or
        // an event would be missed.
        val events = RxBus.register(PermissionCompleteEvent::class.java).test()
        val activity = Robolectric.buildActivity(PermissionActivity::class.java, Intent(app, PermissionActivity::class.java))
            .setup().get()
        assertTrue(activity.isFinishing)
        events.assertNoValues()
    }

    @Test
    fun settingsReportWhetherTheUserTurnedNotificationsOn() {
        setNotificationsEnabled(true)
        assertEquals(GrantStatus.GRANTED, BuzzPermission().startSettingsActivityForNotification(app).blockingGet())
        assertNull(shadowOf(app).nextStartedActivity)

        // Notifications are switched off at the start of each round because the previous round may
        // have turned them on.
        for ((turnedOn, expected) in mapOf(false to GrantStatus.DENIED, true to GrantStatus.GRANTED)) {
            setNotificationsEnabled(false)
            val result = BuzzPermission().startSettingsActivityForNotification(app).test()
            val activity = Robolectric.buildActivity(
                PermissionForwardSettingsActivity::class.java, shadowOf(app).nextStartedActivity
            ).setup().get()
            val settings = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
            assertEquals("package:${app.packageName}", settings.dataString)
            // Both rounds return RESULT_CANCELED, so the differing outcome comes from the
            // notification state at return, not the result code.
            setNotificationsEnabled(turnedOn)
            shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null)
            result.assertValue(expected)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun settingsActivityWithoutNameReportsDeniedUnderEmptyName() {
        val events = RxBus.register(PermissionCompleteEvent::class.java).test()
        Robolectric.buildActivity(
            PermissionForwardSettingsActivity::class.java, Intent(app, PermissionForwardSettingsActivity::class.java)
        ).setup()
        // With no name in the intent, exactly one event is published, carrying one DENIED result
        // under an empty name.
        assertEquals(listOf(PermissionResult("", GrantStatus.DENIED)), events.values().single().permissionResultList)
    }
}
