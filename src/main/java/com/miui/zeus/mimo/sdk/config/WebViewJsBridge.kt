/*
 * Connects a WebView to native code: page JavaScript calls an interface object that forwards each
 * call to a listener, and wrapping clients feed page and console events to that same listener.
 * setupBridge does the full setup once per WebView and marks the view with a tag. Later calls only
 * swap the interface object. Every call ends with evaluateScript, which injects a script and then
 * logs the result of a second evaluation. Errors from script evaluation go to the listener's
 * onJsError2 instead of being thrown.
 */
package com.miui.zeus.mimo.sdk.config

import android.os.Build
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import com.miui.zeus.mimo.sdk.exposure.Logger2
import com.miui.zeus.mimo.sdk.template.WebViewCallback
import decoder.StringDecoder
import result.ResultException
import tags.ViewTags

object WebViewJsBridge {
    
    /**
     * JsBridgeInterface forwards four of these methods from JavaScript; onConsoleMessage has no
     * counterpart there.
     */
    interface JsBridgeListener {
        fun onBtnState2(state: String)
        fun onBtnLabel2(label: String)
        fun onInstallStatus2(state: Int, installedType: Int, apkSize: String)
        fun onJsError2(error: String)
        fun onConsoleMessage(level: ConsoleMessage.MessageLevel, message: String)
    }
    
    /**
     * Android runs JavaScript interface methods on a background thread, so these listener calls
     * must not assume the UI thread.
     */
    class JsBridgeInterface(@JvmField val listener: JsBridgeListener) {
        @JavascriptInterface
        fun onBtnState(state: String) {
            listener.onBtnState2(state)
        }
        
        @JavascriptInterface
        fun onBtnLabel(label: String) {
            listener.onBtnLabel2(label)
        }
        
        @JavascriptInterface
        fun onInstallStatus(state: Int, installedType: Int, apkSize: String) {
            listener.onInstallStatus2(state, installedType, apkSize)
        }
        
        @JavascriptInterface
        fun onJsError(error: String) {
            listener.onJsError2(error)
        }
    }
    
    fun setupBridge(webView: WebView, listener: WebViewCallback) {
        // Once the clients are installed, only the JavaScript interface is registered again
        if (webView.getTag(ViewTags.bridgeKey) == true) {
            // Removing by name first replaces the object bound to the earlier listener; a newly
            // added interface becomes visible to JavaScript only after the next page load.
            webView.removeJavascriptInterface(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            webView.addJavascriptInterface(JsBridgeInterface(listener), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        } else {
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            
            val osVersion = Build.VERSION.SDK_INT
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            
            webView.addJavascriptInterface(JsBridgeInterface(listener), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            
            // Below API 26 this throws after JavaScript and the interface are enabled but before
            // the tag is set, so a later call repeats the full setup.
            if (osVersion < Build.VERSION_CODES.O) {
                val reason = StringDecoder.decode(byteArrayOf(), byteArrayOf())
                throw ResultException(StringDecoder.decode(byteArrayOf(), byteArrayOf()) + reason)
            } else {
                // Reading the current clients needs API 26, which is why the wrapping happens only
                // in this branch.
                val originalClient = webView.webViewClient
                webView.webViewClient = ForwardingWebViewClient(listener, originalClient)
                
                val originalChromeClient = webView.webChromeClient
                webView.webChromeClient = ForwardingWebChromeClient(listener, originalChromeClient)
            }
            
            webView.setTag(ViewTags.bridgeKey, true)
        }
        
        evaluateScript(webView, listener)
    }
    
    fun evaluateScript(webView: WebView, listener: JsBridgeListener) {
        val script = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        // A throw is logged and reported with its message appended, and the second evaluation
        // still runs.
        try {
            webView.evaluateJavascript(script, null)
        } catch (e: Throwable) {
            Logger2.logError(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + e)
            listener.onJsError2(StringDecoder.decode(byteArrayOf(), byteArrayOf()) + e.message)
        }
        
        try {
            // The callback receives the script's result as a JSON-encoded string.
            webView.evaluateJavascript(StringDecoder.decode(byteArrayOf(), byteArrayOf()), { value ->
                Logger2.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + value)
            })
        } catch (ignored: Throwable) {
        }
    }
}
