/*
 * Base type for a permission model: a manifest name plus a check of whether that permission still
 * has to be requested.
 */
package com.zenvitec.permission.internal.data.model

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

internal abstract class Permission {

    abstract val manifestPermission: String

    /**
     * By default, true whenever checkSelfPermission does not return PERMISSION_GRANTED; subclasses
     * may override this.
     */
    open fun isNeedToRequestPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, manifestPermission) != PackageManager.PERMISSION_GRANTED
    }
}
