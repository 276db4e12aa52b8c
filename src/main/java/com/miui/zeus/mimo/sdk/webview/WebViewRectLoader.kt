/*
 * Runs a script in a WebView through evaluateJavascript and suspends until a result arrives. That
 * result is parsed with Gson as a JSON array of four floats and turned into a RectF.
 * JsEvaluateCallback receives the tag and the parser, and every path resumes the same cancellable
 * continuation.
 */
package com.miui.zeus.mimo.sdk.webview

import android.graphics.RectF
import android.webkit.WebView
import com.google.gson.Gson
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import decoder.StringDecoder

class WebViewRectLoader {

    suspend fun load(webView: WebView): RectF? {
        val jsTag = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        return suspendCancellableCoroutine { cont ->
            val onError = ResumeOnError(cont)
            val rectParser = RectParser(cont, onError)
            try {
                webView.evaluateJavascript(
                    (StringDecoder.decode(byteArrayOf(), byteArrayOf()) + jsTag + StringDecoder.decode(byteArrayOf(), byteArrayOf())).trimIndent(),
                    JsEvaluateCallback(jsTag, rectParser)
                )
            } catch (throwable: Throwable) {
                // A synchronous throw from evaluateJavascript ends the suspension with a null
                // result instead of an exception.
                onError.invoke(throwable)
            }
        }

    }

    private class RectParser(
        private val continuation: CancellableContinuation<RectF?>,
        private val onError: ResumeOnError
    ) : (String) -> Unit {
        override fun invoke(str: String) {
            try {
                val bounds: Array<Float>? = Gson().fromJson<Array<Float>>(str, FloatArrayTypeToken().type)
                // Any array without exactly four numbers, such as [1,2,3], counts as an error.
                if (bounds == null || bounds.size != 4) {
                    onError.invoke(RuntimeException(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
                    return
                }

                // Array elements map in order to left, top, right and bottom.
                continuation.resumeWith(Result.success(RectF(bounds[0], bounds[1], bounds[2], bounds[3])))
            } catch (t: Throwable) {
                onError.invoke(t)
            }
        }

    }

    private class ResumeOnError(
        private val continuation: CancellableContinuation<RectF?>
    ) : (Throwable) -> Unit {
        override fun invoke(thr: Throwable) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            // Errors resume successfully with null rather than with a failure.
            continuation.resumeWith(Result.success(null))
        }
    }
}
