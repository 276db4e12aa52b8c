// Stand-in for a class of the ad SDK that this library sits inside; the SDK itself is not part of this build.
package com.miui.zeus.mimo.sdk.o

import com.miui.zeus.mimo.sdk.bean.MimoAdInfo

object a_2 {
    /** The ad info's type. */
    @JvmStatic
    fun a(info: MimoAdInfo): Int = info.type
}
