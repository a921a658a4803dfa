/*
 * Handles one permission by sending the user to this app's system details settings page. When the
 * user returns, it checks whether the permission is still needed, posts a single PermissionResult
 * in a PermissionCompleteEvent, and finishes. onCreate runs three steps in order: it reads the
 * name, registers the result launcher, then opens settings. PermissionMapper picks the check, so
 * the notification permission is judged by whether notifications are enabled rather than by
 * checkSelfPermission.
 */
package com.zenvitec.permission.internal

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.zenvitec.lib.rxbus.RxBus
import com.zenvitec.permission.GrantStatus
import com.zenvitec.permission.PermissionResult
import com.zenvitec.permission.internal.eventbus.PermissionCompleteEvent

internal class PermissionForwardSettingsActivity : AppCompatActivity() {

    /**
     * Set in validatePermissionName and read again in onSettingsResult after settings returns.
     */
    private lateinit var manifestPermission: String

    private val permissionMapper = PermissionMapper()

    private lateinit var launcher: ActivityResultLauncher<Intent>

    private fun validatePermissionName() {
        manifestPermission = intent.getStringExtra(KEY_PERMISSION_NAME).orEmpty()
        // A missing name becomes an empty string through orEmpty and is reported as DENIED under
        // that empty name.
        if (manifestPermission.isEmpty()) {
            RxBus.publish(PermissionCompleteEvent(listOf(PermissionResult(manifestPermission, GrantStatus.DENIED))))
            finish()
        }
    }

    private fun registerSettingsLauncher() {
        // registerForActivityResult has to be called before the activity is started, which is why
        // it runs from onCreate.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onSettingsResult(it)
        }
    }

    private fun launchAppSettings() {
        // The "package:" URI opens the details page of this app, where the user can change its
        // permissions.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:${applicationInfo.packageName}"))
        launcher.launch(intent)
    }

    /**
     * The result code from settings is not used; the permission state is read again instead, since
     * only that shows what the user changed.
     */
    private fun onSettingsResult(activityResult: ActivityResult) {
        val permission = permissionMapper.map(manifestPermission)
        // A permission that still needs requesting has not been granted, so it is reported as
        // DENIED.
        val grantStatus = if (permission.isNeedToRequestPermission(this)) {
            GrantStatus.DENIED
        } else {
            GrantStatus.GRANTED
        }

        RxBus.publish(PermissionCompleteEvent(listOf(PermissionResult(manifestPermission, grantStatus))))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)

        validatePermissionName()

        registerSettingsLauncher()
        launchAppSettings()
    }

    companion object {
        fun getIntent(
            context: Context,
            manifestPermission: String,
        ): Intent {
            return Intent(context, PermissionForwardSettingsActivity::class.java).apply {
                putExtra(KEY_PERMISSION_NAME, manifestPermission)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }
}

private const val KEY_PERMISSION_NAME = "permission_name"
