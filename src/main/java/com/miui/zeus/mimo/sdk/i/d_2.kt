package com.miui.zeus.mimo.sdk.i

import android.view.View
import android.view.ViewGroup

object d_2 {
    /** Calls [block] for every view below [group], depth first. */
    @JvmStatic
    fun a(group: ViewGroup, block: (View) -> Unit) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            block(child)
            if (child is ViewGroup) a(child, block)
        }
    }
}
