/*
 * Wraps an optional WebViewClient so that the JS bridge is set up on each page load while other
 * callbacks still reach the wrapped client. onPageStarted turns on JavaScript and registers the
 * bridge interface, and onPageFinished runs the bridge script. Each does this before passing the
 * event to the delegate. Error and URL-override callbacks go to the delegate when one is present,
 * or else to the WebViewClient defaults.
 */
package com.miui.zeus.mimo.sdk.config

import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.miui.zeus.mimo.sdk.template.WebViewCallback
import decoder.StringDecoder

class ForwardingWebViewClient(
        callback: WebViewCallback,
        val delegate: WebViewClient?
) : WebViewClient() {

    val jsBridge: WebViewJsBridge.JsBridgeListener = callback

    override fun onPageFinished(view: WebView, url: String?) {
        // The bridge script runs before the delegate sees the finish event.
        WebViewJsBridge.evaluateScript(view, jsBridge)
        delegate?.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        // If enabling JavaScript or adding the interface throws, the failure is ignored and the
        // delegate still gets onPageStarted.
        runCatching {
            view.settings.javaScriptEnabled = true
            view.addJavascriptInterface(WebViewJsBridge.JsBridgeInterface(jsBridge),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
        delegate?.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (delegate != null) {
            delegate.onReceivedError(view, request, error)
        } else {
            super.onReceivedError(view, request, error)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            val reason = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            throw NotImplementedError(StringDecoder.decode(byteArrayOf(), byteArrayOf()) + reason)
        }
        // With no delegate, the base method returns false, so the WebView loads the request
        // itself.
        return delegate?.shouldOverrideUrlLoading(view, request) ?: super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * This is the String overload, with the same delegate-or-default fallback as the request
     * overload.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return delegate?.shouldOverrideUrlLoading(view, url) ?: super.shouldOverrideUrlLoading(view, url)
    }

}
