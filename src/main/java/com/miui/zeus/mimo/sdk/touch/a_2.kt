package com.miui.zeus.mimo.sdk.touch

import java.lang.reflect.Field

object a_2 {
    /** Makes [field] accessible and returns it. */
    @JvmStatic
    fun a(field: Field): Field = field.apply { isAccessible = true }
}
