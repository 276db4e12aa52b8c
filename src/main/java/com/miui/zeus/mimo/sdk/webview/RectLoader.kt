/*
 * Suspends the caller until a script run in the given WebView reports back, then turns the reply
 * into a RectF. Two local helpers share the continuation. The result handler parses and checks the
 * reply. Every failure path goes to the error handler, which resumes with null: a reply of the
 * wrong shape, a parse exception, or an exception while building or sending the script.
 */
package com.miui.zeus.mimo.sdk.webview

import android.graphics.RectF
import android.webkit.WebView
import com.google.gson.Gson
import decoder.StringDecoder
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal object RectLoader {
    // Runs a script in the page and reads its result as a JSON array of four floats; null on any failure.
    suspend fun load(view: WebView): RectF? {
        return suspendCancellableCoroutine { cont ->
            fun handleError(e: Throwable) {
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
                cont.resume(null)
            }

            fun handleResult(jsonStr: String) {
                try {
                    // Gson reads the reply into a boxed Float array. For example, [10,20,110,70]
                    // gives left 10, top 20, right 110 and bottom 70, a 100 by 50 rect.
                    val floatArray: Array<Float>? = Gson().fromJson(jsonStr, FloatArrayTypeToken().type)
                    // A JSON null, or any count other than four, counts as a failure rather than
                    // being padded or cut.
                    if (floatArray != null && floatArray.size == 4) {
                        cont.resume(RectF(floatArray[0], floatArray[1], floatArray[2], floatArray[3]))
                    } else {
                        handleError(RuntimeException(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
                    }
                } catch (e: Throwable) {
                    handleError(e)
                }
            }

            val containerId = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            // Catches synchronous exceptions from building or sending the script, so the coroutine
            // still resumes instead of staying suspended.
            runCatching {
                val adContainerJs = (StringDecoder.decode(byteArrayOf(), byteArrayOf()) + containerId +
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())).trimIndent()
                // The same container id goes into both the script and the callback. The reply
                // reaches handleResult later, through that callback.
                view.evaluateJavascript(adContainerJs, JsEvaluateCallback(containerId, ::handleResult))
            }.onFailure(::handleError)
        }
    }
}
