// Stand-in for a class of the ad SDK that this library sits inside; the SDK itself is not part of this build.
package com.miui.zeus.mimo.sdk.view.component

import android.content.Context
import android.widget.TextView
import com.miui.zeus.mimo.sdk.bean.MimoAdInfo

class DownloadButtonICP(context: Context) : TextView(context) {
    var adInfo: MimoAdInfo? = null
}
