package com.miui.zeus.mimo.sdk.poll

import android.view.View
import android.view.ViewGroup
import com.miui.zeus.mimo.sdk.i.ViewTraversal

object ViewTreeWalker {
    /** The first view below [group], depth first, that is of [type]. */
    @JvmStatic
    fun findViewOfType(group: ViewGroup, type: Class<*>): View? {
        var found: View? = null
        ViewTraversal.forEachDescendant(group) { view -> if (found == null && type.isInstance(view)) found = view }
        return found
    }
}
