package com.miui.zeus.mimo.sdk.i

import android.view.View
import android.view.ViewGroup

object ViewTraversal {
    /** Calls [block] for every view below [group], depth first. */
    @JvmStatic
    fun forEachDescendant(group: ViewGroup, block: (View) -> Unit) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            block(child)
            if (child is ViewGroup) forEachDescendant(child, block)
        }
    }
}
