package com.miui.zeus.mimo.sdk.logging

import com.miui.zeus.mimo.sdk.exposure.Logger2
import decoder.StringDecoder

object LogBuilder2 {
    /** Appends the decoded string and logs the whole message under [tag]. */
    @JvmStatic
    fun appendAndLog(data: ByteArray, key: ByteArray, sb: StringBuilder, tag: String) {
        Logger2.log(tag, sb.append(StringDecoder.decode(data, key)).toString())
    }
}
