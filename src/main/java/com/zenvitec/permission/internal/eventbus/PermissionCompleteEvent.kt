/*
 * Event carrying per-permission results, posted on RxBus by both permission activities just before
 * they finish.
 */
package com.zenvitec.permission.internal.eventbus

import com.zenvitec.lib.rxbus.RxEvent
import com.zenvitec.permission.PermissionResult

internal class PermissionCompleteEvent(
    val permissionResultList: List<PermissionResult>,
) : RxEvent()
