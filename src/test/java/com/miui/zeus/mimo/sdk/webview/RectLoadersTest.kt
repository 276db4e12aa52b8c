package com.miui.zeus.mimo.sdk.webview

import android.graphics.RectF
import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RectLoadersTest {
    private val webView = WebView(RuntimeEnvironment.getApplication())

    private fun load(block: suspend (WebView) -> RectF?): Deferred<RectF?> =
        CoroutineScope(Dispatchers.Unconfined).async(start = CoroutineStart.UNDISPATCHED) { block(webView) }

    // The page answers the last script it was asked to run.
    private fun answer(value: String?) = shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(value)

    private fun Deferred<RectF?>.result(): RectF? {
        assertTrue(isCompleted)
        return runBlocking { await() }
    }

    @Test
    fun everyLoaderGivesTheRectOfFourNumbersElseNull() {
        val loaders: List<suspend (WebView) -> RectF?> = listOf(
            { RectLoader.load(it) },
            { WebRectLoader.load(it) },
            { WebRectFetcher(it).fetch() },
            { WebViewRectFetcher(it).fetch() },
            { WebViewRectLoader().load(it) },
            { webViewBounds(it) },
            { webViewRect(it) },
        )
        for (loader in loaders) {
            val rect = load(loader)
            answer("[1,2,3,4.5]")
            assertEquals(RectF(1f, 2f, 3f, 4.5f), rect.result())
            for (bad in listOf("[1,2,3]", "not json", null)) {
                val failed = load(loader)
                answer(bad)
                assertNull(failed.result())
            }
        }
    }

    @Test
    fun fetcher2RetriesAShortResultFirst() {
        val direct = load { WebViewRectFetcher2(it).fetch() }
        answer("[1,2,3,4]")
        assertEquals(RectF(1f, 2f, 3f, 4f), direct.result())

        val retried = load { WebViewRectFetcher2(it).fetch() }
        answer("[]")
        assertFalse(retried.isCompleted)
        answer("[5,6,7,8]")
        assertEquals(RectF(5f, 6f, 7f, 8f), retried.result())

        val twice = load { WebViewRectFetcher2(it).fetch() }
        answer(null)
        answer("")
        assertFalse(twice.isCompleted)
        answer("[1,2]")
        assertNull(twice.result())
    }
}
