/*
 * Runs a script in the given WebView and turns its JSON result into a RectF for a suspending
 * caller. fetch suspends until onSuccess resumes with a parsed rectangle or onFailure resumes with
 * null, so errors thrown at once, parse errors and wrong-length arrays all end the wait.
 */
package com.miui.zeus.mimo.sdk.webview

import android.graphics.RectF
import android.webkit.WebView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import decoder.StringDecoder
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal class WebRectFetcher(private val webView: WebView) {
    // Resolves with null when the script fails or does not return four coordinates.
    suspend fun fetch(): RectF? = suspendCancellableCoroutine { continuation ->
        val onFailure: (Throwable) -> Unit = { _ ->
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            continuation.resume(null)
        }

        val onSuccess: (String) -> Unit = { json ->
            try {
                // Gson reads the result as a JSON array of floats; a JSON null gives null, while
                // malformed input throws into the catch below.
                val rectArray = Gson().fromJson<Array<Float>>(json, object: TypeToken<Array<Float>>() { }.type)
                if (rectArray == null || rectArray.size != 4) {
                    onFailure(RuntimeException(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
                } else {
                    // The values map in order to left, top, right and bottom, so [0, 10, 100, 60]
                    // gives a 100 by 50 rectangle.
                    continuation.resume(RectF(rectArray[0], rectArray[1], rectArray[2], rectArray[3]))
                }
            } catch (t: Throwable) {
                onFailure(t)
            }
        }

        val scriptKey = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        // Errors thrown synchronously by evaluateJavascript are caught here and sent to onFailure,
        // so the caller still resumes.
        runCatching {
            webView.evaluateJavascript(
                (StringDecoder.decode(byteArrayOf(), byteArrayOf()) + scriptKey + StringDecoder.decode(byteArrayOf(), byteArrayOf())).trimIndent(),
                JsEvaluateCallback(scriptKey, onSuccess)
            )
        }.exceptionOrNull()?.also { t ->
            onFailure(t)
        }
    }
}
