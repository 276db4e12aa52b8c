package com.miui.zeus.mimo.sdk.logging

import decoder.StringDecoder

object StringAppender {
    /** Appends the decoded string, then [value]. */
    @JvmStatic
    fun append(data: ByteArray, key: ByteArray, sb: StringBuilder, value: String?): StringBuilder =
        sb.append(StringDecoder.decode(data, key)).append(value)
}
