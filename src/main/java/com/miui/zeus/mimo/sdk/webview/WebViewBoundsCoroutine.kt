/*
 * Asks a WebView, through a script, for four numbers and suspends the calling coroutine until they
 * arrive as a RectF, or as null when anything fails. The script is built around a decoded key.
 * That key and a BoundsParseCallback go into JsEvaluateCallback, which is handed to
 * evaluateJavascript. Both parse failures and a synchronous throw end in BoundsErrorCallback, so
 * the caller gets null rather than an exception.
 */
package com.miui.zeus.mimo.sdk.webview

import android.graphics.RectF
import android.webkit.WebView
import com.google.gson.Gson
import decoder.StringDecoder
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun webViewBounds(view: WebView): RectF? = suspendCancellableCoroutine { continuation ->
    val errorCallback = BoundsErrorCallback(continuation)
    // The parse callback shares the error callback, so a bad result ends the same way as a thrown
    // one: resume(null).
    val parseCallback = BoundsParseCallback(continuation, errorCallback)
    // The same key is put inside the script and also given to JsEvaluateCallback.
    val scriptKey: String = StringDecoder.decode(
        byteArrayOf(),
        byteArrayOf()
    )
    // If evaluateJavascript throws at once, the catch still resumes the continuation, so the
    // caller is not left suspended.
    try {
        view.evaluateJavascript(
            (
                StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ) + scriptKey + StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                )
            ).trimIndent(), JsEvaluateCallback(scriptKey, parseCallback)
        )
    } catch (e: Throwable) {
        errorCallback.invoke(e)
    }
}

class BoundsErrorCallback(private val continuation: CancellableContinuation<RectF?>) : (Throwable) -> Unit {
    /**
     * Ignores the error's type and message; every failure gives the caller null.
     */
    override fun invoke(error: Throwable) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        continuation.resume(null)
    }
}

class BoundsParseCallback(
    private val continuation: CancellableContinuation<RectF?>,
    private val errorCallback: (Throwable) -> Unit
) : (String) -> Unit {
    override fun invoke(position: String) {
        try {
            // Example: "[10,20,110,70]" becomes left 10, top 20, right 110, bottom 70.
            val bounds = Gson().fromJson<Array<Float>>(position, FloatArrayTypeToken().type)
            // A null parse result or any length other than four goes to the error path.
            if (bounds?.size == 4) {
                continuation.resume(RectF(bounds[0], bounds[1], bounds[2], bounds[3]))
            } else {
                errorCallback.invoke(
                    RuntimeException(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    )
                )
            }
        } catch (e: Throwable) {
            errorCallback.invoke(e)
        }
    }
}
