/*
 * Turns manifest permission names into Permission models. The notification permission becomes a
 * PostNotificationPermission, and any other name becomes a RuntimePermission.
 */
package com.zenvitec.permission.internal

import com.zenvitec.permission.internal.data.model.Permission
import com.zenvitec.permission.internal.data.model.PostNotificationPermission
import com.zenvitec.permission.internal.data.model.RuntimePermission

internal class PermissionMapper {

    fun map(permission: String): Permission {
        return when (permission) {
            PostNotificationPermission.MANIFEST_PERMISSION -> {
                PostNotificationPermission()
            }

            else -> {
                RuntimePermission(permission)
            }
        }
    }

    /**
     * Returns one model per name, keeping order and duplicates; an empty list gives an empty list.
     */
    fun map(permissionList: List<String>): List<Permission> {
        return permissionList.map { manifestPermission ->
            map(manifestPermission)
        }
    }
}
