/*
 * Asks Android for runtime permissions, here only notification posting, and reports the outcome as
 * an RxJava Single of GrantStatus. A permission the mapper says no longer needs requesting is
 * answered GRANTED at once with no UI. Otherwise a helper activity is started, either a request
 * screen or a settings screen. The Single then completes from the first PermissionCompleteEvent
 * seen on RxBus, combined with any permissions already granted.
 */
package com.zenvitec.permission

import android.content.Context
import com.zenvitec.lib.rxbus.RxBus
import com.zenvitec.permission.internal.PermissionActivity
import com.zenvitec.permission.internal.PermissionForwardSettingsActivity
import com.zenvitec.permission.internal.PermissionMapper
import com.zenvitec.permission.internal.data.model.Permission
import com.zenvitec.permission.internal.eventbus.PermissionCompleteEvent
import io.reactivex.Single

class BuzzPermission {
    /**
     * Turns manifest permission strings into Permission objects that can tell whether the app
     * still has to request them.
     */
    private val permissionMapper = PermissionMapper()

    fun requestNotificationPermissionIfNeeded(context: Context): Single<GrantStatus> {
        return requestPermission(context, "android.permission.POST_NOTIFICATIONS").flatMap {
            Single.just(it.grantStatus)
        }
    }

    fun startSettingsActivityForNotification(context: Context): Single<GrantStatus> {
        return checkSettingsPermission(context, "android.permission.POST_NOTIFICATIONS").flatMap {
            Single.just(it.grantStatus)
        }
    }

    /**
     * For forward settings permissions
     */
    private fun checkSettingsPermission(
        context: Context,
        manifestPermission: String
    ): Single<PermissionResult> {
        // When the permission is already held, it returns GRANTED without opening the settings
        // screen.
        return if (!permissionMapper.map(manifestPermission).isNeedToRequestPermission(context)) {
            Single.just(PermissionResult(manifestPermission, GrantStatus.GRANTED))
        } else forwardToSettings(context, manifestPermission)
    }

    /**
     * For one permission
     */
    private fun requestPermission(context: Context, manifestPermission: String): Single<PermissionResult> {
        // The list holds at most one entry here; an interrupted request gives none and counts as DENIED.
        return requestPermissions(context, listOf(manifestPermission))
            .flatMap { Single.just(it.firstOrNull() ?: PermissionResult(manifestPermission, GrantStatus.DENIED)) }
    }

    /**
     * For multiple permissions
     */
    private fun requestPermissions(
        context: Context,
        manifestPermissionList: List<String>
    ): Single<List<PermissionResult>> {
        val permissionList = mutableListOf<Permission>()
        val permissionResultList = mutableListOf<PermissionResult>()
        val permissions = permissionMapper.map(manifestPermissionList)
        // Splits the mapped permissions: those still needed go to the activity, and those already
        // held are recorded as GRANTED now.
        permissions.forEach {
            if (it.isNeedToRequestPermission(context)) {
                permissionList.add(it)
            } else {
                permissionResultList.add(PermissionResult(it.manifestPermission, GrantStatus.GRANTED))
            }
        }
        return launchPermissionActivity(context, permissionList, permissionResultList)
    }

    /**
     * If all requested permissions are already granted, don't launch [PermissionActivity].
     * Return [permissionResultList], including all requested permission as grant status GRANTED.
     */
    private fun launchPermissionActivity(
        context: Context,
        permissionList: List<Permission>,
        permissionResultList: List<PermissionResult>
    ): Single<List<PermissionResult>> {
        // Nothing is left to ask, so the pre-granted results are returned and no activity starts.
        if (permissionList.isEmpty()) {
            return Single.just(permissionResultList)
        }

        val permissions = permissionList.map { it.manifestPermission }.toTypedArray()
        // The activity is started before subscribing to the bus, and the Single below then waits
        // for a completion event there.
        context.startActivity(PermissionActivity.getIntent(context, permissions))

        // Any PermissionCompleteEvent completes this Single. firstOrError takes the first one and
        // errors if the stream ends without one.
        return RxBus.register(PermissionCompleteEvent::class.java)
            .map {
                // Activity results come first, then pre-granted ones. Asking for A and B with A
                // already held gives [B's result, A GRANTED].
                it.permissionResultList + permissionResultList
            }
            .firstOrError()
    }

    /**
     * Launch [PermissionForwardSettingsActivity] and return the result
     */
    private fun forwardToSettings(
        context: Context,
        manifestPermission: String
    ): Single<PermissionResult> {
        context.startActivity(PermissionForwardSettingsActivity.getIntent(context, manifestPermission))

        // Only the first entry of the event's result list is used as this permission's result.
        return RxBus.register(PermissionCompleteEvent::class.java)
            .map { it.permissionResultList.first() }
            .firstOrError()
    }
}
