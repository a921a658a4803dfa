/*
 * Permission model for any other name; it keeps the base checkSelfPermission check.
 */
package com.zenvitec.permission.internal.data.model

internal class RuntimePermission(
    override val manifestPermission: String,
) : Permission()
