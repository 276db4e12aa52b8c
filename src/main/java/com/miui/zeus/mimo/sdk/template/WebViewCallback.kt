package com.miui.zeus.mimo.sdk.template

import com.miui.zeus.mimo.sdk.config.WebViewJsBridge

/** What a caller of [WebViewJsBridge.setupBridge] implements to hear from the page. */
interface WebViewCallback : WebViewJsBridge.JsBridgeListener
