package com.miui.zeus.mimo.sdk.exposure2

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OverlaysTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun detachLogs() = ShadowLog.getLogs().count { it.msg == "[feed" }

    @Test
    fun watermarkHooksTheActivityRefreshesAndDetaches() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity).apply { addView(TextView(activity).apply { text = "Ad" }) }
        activity.setContentView(root)
        val overlay = WatermarkOverlay(1, "feed")
        // Past the first 200 ms of the clock, which onPreDraw skips as too soon after the last draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // No text is valid while the marks it looks for are hidden, so no view is hooked.
        overlay.attachToActivity(activity)
        root.viewTreeObserver.dispatchOnPreDraw()
        assertEquals(0, overlay.runCount)

        var finished = false
        overlay.addPreDrawHook(root) { finished }
        root.viewTreeObserver.dispatchOnPreDraw()
        assertEquals(1, overlay.runCount)
        overlay.refreshOverlay(root)
        assertEquals(1, overlay.runCount)
        finished = true
        root.viewTreeObserver.dispatchOnPreDraw()
        assertEquals(1, detachLogs())
        overlay.detach()
        assertEquals(1, detachLogs())
    }

    @Test
    fun displayTextFollowsTypeAndCustomText() {
        assertEquals("", WatermarkOverlay(2).getDisplayText())
        assertEquals("Ad", WatermarkOverlay(2).apply { text = " Ad " }.getDisplayText())
        assertEquals("", WatermarkOverlay(1).apply { text = "Ad" }.getDisplayText())
        assertEquals("Ad", WatermarkOverlay(1, useCustomText = true).apply { text = "Ad" }.getDisplayText())
    }

    @Test
    fun textCaptureKeepsTheFirstValidText() {
        val overlay = WatermarkOverlay(2, "feed")
        val capture = TextCaptureCallback(overlay)
        capture(TextView(context).apply { text = "Ad" })
        assertNull(overlay.text)
        overlay.text = "kept"
        capture(TextView(context).apply { text = "Ad" })
        assertEquals("kept", overlay.text)
    }

    private val root = FrameLayout(context)
    private val cover = View(context)
    private val solid = FrameLayout(context).apply { setBackgroundColor(Color.RED) }
    private val tip = TextView(context)
    private val overlay = AdTipOverlay(root.apply { addView(cover); addView(solid.apply { addView(tip) }) }, "Skip")
    private val handler = Handler(Looper.getMainLooper())

    private fun assertCovered(covered: Boolean) {
        assertEquals(if (covered) View.INVISIBLE else View.VISIBLE, cover.visibility)
        assertEquals(View.VISIBLE, tip.visibility)
        assertEquals(!covered, solid.background is ColorDrawable)
    }

    @Test
    fun tipCheckHidesCoversEvery150MsUntilTheTipShows() {
        val task = DelayedCheckTask(overlay, System.currentTimeMillis() + 60_000, handler)
        task.run()
        assertCovered(true)
        assertTrue(handler.hasCallbacks(task))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        assertCovered(true)
        tip.text = "Skip 5"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        assertCovered(false)
        assertFalse(handler.hasCallbacks(task))
    }

    @Test
    fun tipCheckStopsWhenFinishedAndRestoresAtTheDeadline() {
        overlay.finished = true
        DelayedCheckTask(overlay, System.currentTimeMillis() + 60_000, handler).run()
        assertCovered(false)

        overlay.finished = false
        overlay.hideAllCovers()
        overlay.clearSolidBackgrounds()
        val late = DelayedCheckTask(overlay, System.currentTimeMillis() - 1, handler)
        late.run()
        assertCovered(false)
        assertFalse(handler.hasCallbacks(late))
    }
}
