/*
 * Notification permission model whose check looks at whether notifications are enabled for the
 * app, not at the permission grant.
 */
package com.zenvitec.permission.internal.data.model

import android.app.NotificationManager
import android.content.Context
import android.os.Build

internal class PostNotificationPermission : Permission() {

    override val manifestPermission: String = MANIFEST_PERMISSION

    override fun isNeedToRequestPermission(context: Context): Boolean {
        // Both the app's target SDK and the device must be at least TIRAMISU. For example, an app
        // targeting 32 on an API 34 device returns false.
        if (context.applicationInfo.targetSdkVersion < Build.VERSION_CODES.TIRAMISU) {
            return false
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A request is needed only while notifications are turned off for this app.
        return !notificationManager.areNotificationsEnabled()
    }

    companion object {
        internal const val MANIFEST_PERMISSION = "android.permission.POST_NOTIFICATIONS"
    }
}
