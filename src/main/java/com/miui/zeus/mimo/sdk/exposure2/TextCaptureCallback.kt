package com.miui.zeus.mimo.sdk.exposure2

import android.view.View
import android.widget.TextView
import decoder.StringDecoder
import com.miui.zeus.mimo.sdk.exposure.Logger2

// Stores the first valid trimmed TextView text on the owner and logs it.
class TextCaptureCallback(val owner: WatermarkOverlay) : (View) -> Unit {
    override fun invoke(view: View) {
        // Only capture text while none has been stored yet.
        if (owner.text == null && view is TextView) {
            val text = view.text?.toString()?.trim().orEmpty()
            if (owner.isValidText(text)) {
                owner.text = text
                Logger2.log(StringDecoder.decode(byteArrayOf(), byteArrayOf()), "[${owner.tag}" + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + text + "'")
            }
        }
    }
}
