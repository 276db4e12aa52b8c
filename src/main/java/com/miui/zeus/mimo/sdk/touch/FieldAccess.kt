package com.miui.zeus.mimo.sdk.touch

import java.lang.reflect.Field

object FieldAccess {
    /** Makes [field] accessible and returns it. */
    @JvmStatic
    fun makeAccessible(field: Field): Field = field.apply { isAccessible = true }
}
