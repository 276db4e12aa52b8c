package com.miui.zeus.mimo.sdk.webview

import android.webkit.ValueCallback
import com.miui.zeus.mimo.sdk.exposure.Logger2

/** Logs a script's result under [key] and hands it (null as "") to [block]. */
class JsEvaluateCallback(private val key: String, private val block: (String) -> Unit) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        Logger2.debug(key, value.toString())
        block(value ?: "")
    }
}
