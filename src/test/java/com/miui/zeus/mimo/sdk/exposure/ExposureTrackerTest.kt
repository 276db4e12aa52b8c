package com.miui.zeus.mimo.sdk.exposure

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.miui.zeus.mimo.sdk.bean.MimoAdInfo
import com.miui.zeus.mimo.sdk.view.component.DownloadButtonICP
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExposureTrackerTest {
    private val context = RuntimeEnvironment.getApplication()

    private class AdView(context: Context, @JvmField val ad: MimoAdInfo) : FrameLayout(context)

    @Before
    fun resetTracker() {
        ExposureTracker.records.clear()
        ExposureTracker.enabled = true
        ExposureTracker.limit = 1
    }

    @Test
    fun countsImpressionsAndReportsOncePerExposureWithinTheLimit() {
        val info = MimoAdInfo(" ad-1 ", 1)
        ExposureTracker.recordImpression(info)
        assertTrue(ExposureTracker.recordExposure("ad-1", "feed"))
        assertFalse(ExposureTracker.recordExposure("ad-1", "feed"))
        assertFalse(ExposureTracker.isExposed("ad-1"))
        assertFalse(ExposureTracker.reportExposure("feed", null, info))

        ExposureTracker.recordImpression(info)
        assertTrue(ExposureTracker.isExposed("ad-1"))
        assertTrue(ExposureTracker.reportExposure("feed", null, info))
        ExposureTracker.recordImpression(info)
        assertFalse(ExposureTracker.isExposed("ad-1"))
        assertFalse(ExposureTracker.reportExposure("feed", null, null, "ad-1"))
        ExposureTracker.limit = 2
        assertTrue(ExposureTracker.reportExposure("feed", null, null, "ad-1"))
        assertTrue(ExposureTracker.recordExposure("ad-1", "feed"))
    }

    @Test
    fun switchedOffOrBlankIdsTrackNothing() {
        ExposureTracker.recordImpression(MimoAdInfo("  ", 1))
        assertFalse(ExposureTracker.recordExposure(" ", "feed"))
        assertFalse(ExposureTracker.isExposed(null))
        assertTrue(ExposureTracker.records.isEmpty())

        ExposureTracker.enabled = false
        ExposureTracker.recordImpression(MimoAdInfo("ad-1", 1))
        assertFalse(ExposureTracker.recordExposure("ad-1", "feed"))
        assertTrue(ExposureTracker.records.isEmpty())
        ExposureTracker.enabled = true
        ExposureTracker.limit = 0
        assertFalse(ExposureTracker.recordExposure("ad-1", "feed"))
    }

    @Test
    fun oldestRecordIsDroppedPast256() {
        for (i in 0..256) ExposureTracker.recordExposure("ad-$i", "feed")
        assertEquals(256, ExposureTracker.records.size)
        assertFalse("ad-0" in ExposureTracker.records)
        assertTrue("ad-1" in ExposureTracker.records)
        assertTrue("ad-256" in ExposureTracker.records)
    }

    @Test
    fun findsAdInfoInAButtonBelowTheViewElseInAFieldOfTheView() {
        val info = MimoAdInfo("ad-9", 1)
        val button = DownloadButtonICP(context).apply { adInfo = info }
        val root = FrameLayout(context).apply { addView(LinearLayout(context).apply { addView(button) }) }
        assertSame(info, ExposureTracker.findAdInfo(root))
        assertSame(info, ExposureTracker.findAdInfo(button))
        val own = MimoAdInfo("ad-10", 1)
        assertSame(own, ExposureTracker.findAdInfo(AdView(context, own)))
        assertNull(ExposureTracker.findAdInfo(FrameLayout(context)))
    }

    @Test
    fun trackViewRecordsUnclassifiedViewsAndSkipsClassifiedAds() {
        val button = DownloadButtonICP(context).apply { adInfo = MimoAdInfo("ad-9", 1) }
        val root = FrameLayout(context).apply { addView(button) }
        // The ad info found in the view classifies it (by its type), so the filter skips it.
        ExposureTracker.trackView("feed", root, null, "slot-1")
        assertTrue(ExposureTracker.records.isEmpty())
        ExposureTracker.trackView("feed", FrameLayout(context), null, " slot-1 ")
        assertEquals("feed", ExposureTracker.records.getValue("slot-1").source)
    }
}
