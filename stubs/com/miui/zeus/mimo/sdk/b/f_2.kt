// Stand-in for a class of the ad SDK that this library sits inside; the SDK itself is not part of this build.
package com.miui.zeus.mimo.sdk.b

import android.view.View
import com.miui.zeus.mimo.sdk.bean.MimoAdInfo

object f_2 {
    /** The SDK's exemption check: this stand-in exempts no ad. */
    @JvmStatic
    fun b(adId: String, root: View?, info: MimoAdInfo?, objectJson: String?): Boolean = false
}
