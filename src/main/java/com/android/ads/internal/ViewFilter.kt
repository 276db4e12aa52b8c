package com.android.ads.internal

import android.view.View
import decoder.StringDecoder
import java.lang.reflect.Method

/**
 * Accepts a view when its class name matches the encoded marker and the class
 * exposes a public no-argument method with the encoded name.
 */
class ViewFilter : (View) -> Boolean {
    override fun invoke(t: View): Boolean {
        if (t.javaClass.getName().contains(
                StringDecoder.decode(
                    byteArrayOf(), byteArrayOf()
                )
            )
        ) {
            var arrayList: MutableList<Method?> = ArrayList()
            for (method in t.javaClass.getMethods()) {
                if (method.getName() == StringDecoder.decode(
                        byteArrayOf(), byteArrayOf()
                    )
                    && method.getParameterTypes().size == 0
                ) {
                    arrayList.add(method)
                }
            }
            if (arrayList.isNotEmpty()) {
                return true
            }
        }
        return false
    }
}
