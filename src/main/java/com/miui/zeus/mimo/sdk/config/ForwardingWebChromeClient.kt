/*
 * Reports every WebView console message to the bridge listener, then checks the message for
 * prefixes and acts on some of them. Prefixed messages carry JSON after the prefix, which is
 * turned into button label and state updates or install status values, and messages with another
 * prefix are reported as JS errors. The message is then handed to the delegate if one is set, or
 * else to the base class, and that result is returned.
 */
package com.miui.zeus.mimo.sdk.config

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

import com.miui.zeus.mimo.sdk.template.WebViewCallback
import decoder.StringDecoder

import org.json.JSONObject

class ForwardingWebChromeClient(
        callback: WebViewCallback, val delegate: WebChromeClient?) : WebChromeClient() {

    /**
     * WebViewCallback is assigned straight to this listener type, so the callback passed in must
     * implement WebViewJsBridge.JsBridgeListener.
     */
    val jsBridge: WebViewJsBridge.JsBridgeListener = callback

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean { 
        val message = consoleMessage.message() ?: ""
        val logLevel: ConsoleMessage.MessageLevel = consoleMessage.messageLevel()
        jsBridge.onConsoleMessage(logLevel, message)

        // Prefixed console messages carry a JSON payload after the prefix
        if (message.startsWith(StringDecoder.decode(byteArrayOf(), byteArrayOf()), false)) {
            // runCatching swallows a bad or missing JSON payload, so no label or state update is
            // made, but the delegate still gets the message.
            runCatching {
                val payload = message.substringAfter(StringDecoder.decode(byteArrayOf(), byteArrayOf())).trim()
                val status = JSONObject(payload)
                jsBridge.onBtnLabel2(status.optString(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
                jsBridge.onBtnState2(status.optString(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
            }
        } else if (!message.startsWith(StringDecoder.decode(byteArrayOf(), byteArrayOf()), false)) {
            // Only reached when the message lacks the prefix tested just above, and only a message
            // with this third prefix is reported as an error.
            if (message.startsWith(StringDecoder.decode(byteArrayOf(), byteArrayOf()), false)) {
                jsBridge.onJsError2(message)
            }
        } else {
            // Reached only when the message starts with the prefix that the else-if tested.
            runCatching {
                val payload = message.substringAfter(StringDecoder.decode(byteArrayOf(), byteArrayOf())).trim()
                val status = JSONObject(payload)
                // optInt yields 0 when the key is absent or not numeric, so a payload of {}
                // reports 0, 0 and an empty label.
                val percent = status.optInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                val progress = status.optInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                val label = status.optString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                jsBridge.onInstallStatus2(percent, progress, label)
            }
        }

        return delegate?.onConsoleMessage(consoleMessage) ?: super.onConsoleMessage(consoleMessage)
    }
}
