package com.miui.zeus.mimo.sdk.poll

import android.view.View
import android.view.ViewGroup

object ViewTreeWalker {
    /** The first view below [group], depth first, that is of [type]. */
    @JvmStatic
    fun findViewOfType(group: ViewGroup, type: Class<*>): View? {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (type.isInstance(child)) return child
            if (child is ViewGroup) findViewOfType(child, type)?.let { return it }
        }
        return null
    }
}
