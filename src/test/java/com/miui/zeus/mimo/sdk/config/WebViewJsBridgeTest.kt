package com.miui.zeus.mimo.sdk.config

import android.webkit.ConsoleMessage
import android.webkit.WebView
import android.webkit.WebViewClient
import com.miui.zeus.mimo.sdk.template.WebViewCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewJsBridgeTest {
    // On a device a WebView always has a client; Robolectric's has none until one is set.
    private val webView = WebView(RuntimeEnvironment.getApplication()).apply { webViewClient = WebViewClient() }

    private class Recorder : WebViewCallback {
        val calls = ArrayList<String>()
        override fun onBtnState2(state: String) { calls += "state:$state" }
        override fun onBtnLabel2(label: String) { calls += "label:$label" }
        override fun onInstallStatus2(state: Int, installedType: Int, apkSize: String) { calls += "install:$state" }
        override fun onJsError2(error: String) { calls += "error:$error" }
        override fun onConsoleMessage(level: ConsoleMessage.MessageLevel, message: String) { calls += "console:$message" }
    }

    // The interface's name is hidden, so it is registered under "".
    private fun jsInterface() = shadowOf(webView).getJavascriptInterface("") as WebViewJsBridge.JsBridgeInterface

    @Test
    fun setupBridgeInstallsForwardingClientsOnceAndTheInterfaceReachesTheCallback() {
        val original = webView.webViewClient
        val first = Recorder()
        WebViewJsBridge.setupBridge(webView, first)
        val client = webView.webViewClient as ForwardingWebViewClient
        val chromeClient = webView.webChromeClient
        assertSame(original, client.delegate)
        jsInterface().onBtnLabel("Open")
        jsInterface().onInstallStatus(2, 1, "5MB")
        assertEquals(listOf("label:Open", "install:2"), first.calls)

        val second = Recorder()
        WebViewJsBridge.setupBridge(webView, second)
        assertSame(client, webView.webViewClient)
        assertSame(chromeClient, webView.webChromeClient)
        jsInterface().onBtnState("done")
        jsInterface().onJsError("oops")
        assertEquals(listOf("state:done", "error:oops"), second.calls)
        assertEquals(2, first.calls.size)
    }

    @Test
    fun consoleMessagesCarryingJsonReachLabelAndState() {
        val recorder = Recorder()
        WebViewJsBridge.setupBridge(webView, recorder)
        val json = "{\"\":\"Install\"}"
        webView.webChromeClient!!.onConsoleMessage(ConsoleMessage(json, "page", 1, ConsoleMessage.MessageLevel.LOG))
        webView.webChromeClient!!.onConsoleMessage(ConsoleMessage("plain", "page", 2, ConsoleMessage.MessageLevel.LOG))
        assertEquals(listOf("console:$json", "label:Install", "state:Install", "console:plain"), recorder.calls)
    }
}
