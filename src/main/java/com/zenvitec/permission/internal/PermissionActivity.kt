/*
 * Runs a permission request without any screen of its own. It reads an array of permission names
 * from its launching intent, asks the system for them, and turns the answer into a
 * PermissionCompleteEvent posted on RxBus before closing. getIntent stores the list under
 * KEY_PERMISSION_LIST, which is where onCreate reads it. Transitions are turned off both on open
 * and on close, so the activity is not seen.
 */
package com.zenvitec.permission.internal

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.zenvitec.lib.rxbus.RxBus
import com.zenvitec.permission.GrantStatus
import com.zenvitec.permission.PermissionResult
import com.zenvitec.permission.internal.eventbus.PermissionCompleteEvent

internal class PermissionActivity : AppCompatActivity() {

    private var requestedPermissions = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)

        val permissionList = intent.getStringArrayExtra(KEY_PERMISSION_LIST)
        // A missing or empty list finishes at once without posting any PermissionCompleteEvent.
        if (permissionList.isNullOrEmpty()) {
            finish()
            return
        }

        requestedPermissions.addAll(permissionList)
        // The request code is always 0, and the callback below does not check it.
        ActivityCompat.requestPermissions(this, permissionList, 0)
    }

    override fun finish() {
        super.finish()
        // This runs after super.finish, so the closing animation is also suppressed.
        overridePendingTransition(0, 0)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Names and results are paired by index, stopping at the shorter array. For example, 3
        // names with 2 results give 2 entries; empty arrays give an empty list that is still
        // posted.
        val count = minOf(grantResults.size, permissions.size)
        val permissionResults = ArrayList<PermissionResult>(count)
        for (i in 0 until count) {
            // Any value other than PERMISSION_GRANTED counts as DENIED.
            val grantStatus = if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                GrantStatus.GRANTED
            } else {
                GrantStatus.DENIED
            }
            permissionResults.add(PermissionResult(permissions[i], grantStatus))
        }

        RxBus.publish(PermissionCompleteEvent(permissionResults))
        finish()
    }

    companion object {
        fun getIntent(context: Context, permissionList: Array<String>): Intent {
            return Intent(context, PermissionActivity::class.java).apply {
                putExtra(KEY_PERMISSION_LIST, permissionList)
                // NEW_TASK lets a context that is not an activity start this activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }
}

private const val KEY_PERMISSION_LIST = "permission_list"
