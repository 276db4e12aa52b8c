package com.android.ads.internal

import android.view.View
import decoder.StringDecoder
import java.lang.reflect.Method

/**
 * Accepts a view when its class name matches the encoded marker and the class
 * exposes a public no-argument method with the encoded name.
 */
class ViewFilter : (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        if (view.javaClass.name.contains(
                StringDecoder.decode(
                    byteArrayOf(), byteArrayOf()
                )
            )
        ) {
            val markedMethods = ArrayList<Method>()
            for (method in view.javaClass.methods) {
                if (method.name == StringDecoder.decode(
                        byteArrayOf(), byteArrayOf()
                    )
                    && method.parameterTypes.isEmpty()
                ) {
                    markedMethods.add(method)
                }
            }
            if (markedMethods.isNotEmpty()) {
                return true
            }
        }
        return false
    }
}
