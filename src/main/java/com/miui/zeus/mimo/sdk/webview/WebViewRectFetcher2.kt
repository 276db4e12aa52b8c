/*
 * Suspends while a WebView evaluates script and yields a RectF built from a four-number JSON
 * array, or null. The script text and callback ids come from StringDecoder. The first evaluation's
 * result goes to firstTask. A null or short result there starts a second evaluation handled by
 * retryTask, and an empty result in retryTask starts a third that goes straight to success.
 * Success and failure both resume the same continuation.
 */
package com.miui.zeus.mimo.sdk.webview

import android.graphics.RectF
import android.webkit.WebView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import decoder.StringDecoder
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 获取webview的rect
 */
class WebViewRectFetcher2(private val webView: WebView) {

    suspend fun fetch(): RectF? = suspendCancellableCoroutine { cont ->
        val id = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val script = (StringDecoder.decode(byteArrayOf(), byteArrayOf()) + id +
                StringDecoder.decode(byteArrayOf(), byteArrayOf())).trimIndent()
        // The error is dropped after the decode call and the coroutine resumes with null, so
        // callers cannot tell why fetching failed.
        val failure = fun(error: Throwable) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            cont.resume(null)
        }
        val success = fun (value: String) {
            try {
                // For example, "[0,0,320,50]" becomes RectF(0,0,320,50), read as left, top, right,
                // bottom. Malformed JSON throws and ends in the catch below.
                val floats = Gson().fromJson<Array<Float>?>(value, object : TypeToken<Array<Float>?>() {}.type)
                // A null parse, for example from the JSON text "null", or an array whose length is
                // not 4 resumes with null through failure.
                if(floats != null && floats.size == 4) {
                    val rect = RectF(floats[0], floats[1], floats[2], floats[3])
                    cont.resume(rect)
                } else {
                    failure(RuntimeException(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
                }
            } catch (error: Throwable) {
                failure(error)
            }
        }
        // Second retry: read the stored value again and hand it straight to the parser
        val retryTask: (String?) -> Unit = { result: String? ->
            if(result.isNullOrEmpty()) {
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
                val retryId = StringDecoder.decode(byteArrayOf(), byteArrayOf())
                try {
                    webView.evaluateJavascript((StringDecoder.decode(byteArrayOf(), byteArrayOf()) + retryId +
                            StringDecoder.decode(byteArrayOf(), byteArrayOf())).trimIndent(),
                        JsEvaluateCallback(retryId,success))
                } catch (error: Throwable) {
                    failure(error)
                }
            } else {
                success(result)
            }
        }
        // First callback: short or missing results trigger a retry that reads the stored value
        val firstTask: (String?) -> Unit = { result ->
            if (result != null && result.length > 4) {
                success(result)
            } else {
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
                val retryReturnId = StringDecoder.decode(byteArrayOf(), byteArrayOf())
                try {
                    webView.evaluateJavascript((StringDecoder.decode(byteArrayOf(), byteArrayOf()) + retryReturnId +
                            StringDecoder.decode(byteArrayOf(), byteArrayOf())).trimIndent(),
                        JsEvaluateCallback(retryReturnId,retryTask))
                } catch (error: Throwable) {
                    failure(error)
                }
            }
        }
        try {
            // If evaluateJavascript throws synchronously, failure resumes the coroutine with null
            // at once.
            webView.evaluateJavascript(script, JsEvaluateCallback(id,firstTask))
        } catch (error: Throwable) {
            failure(error)
        }
    }
}
