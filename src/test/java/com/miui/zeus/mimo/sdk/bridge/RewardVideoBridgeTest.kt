package com.miui.zeus.mimo.sdk.bridge

import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdImpl
import com.miui.zeus.mimo.sdk.bean.MimoAdInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class RewardVideoBridgeTest {
    private val bridge = RewardVideoBridge()
    private val ad = RewardVideoAdImpl(MimoAdInfo(" ad-5 ", 1))
    private var calls = 0

    @Test
    fun event437RunsTheCallbackOfItsAdIdOtherEventsPassThrough() {
        bridge.callbacks["ad-5"] = { calls++ }
        val args = arrayOf<Any?>(437, ad)
        assertTrue(bridge.canHandle(args))
        assertSame(args, bridge.dispatch(args))
        assertEquals(1, calls)

        val other = arrayOf<Any?>(434, ad)
        assertSame(other, bridge.dispatch(other))
        bridge.dispatch(arrayOf(437, RewardVideoAdImpl(MimoAdInfo("ad-6", 1))))
        bridge.dispatch(arrayOf(437, "no ad"))
        assertEquals(1, calls)
    }

    @Test
    fun canHandleNeedsAKnownEventAndARewardAd() {
        assertFalse(bridge.canHandle(arrayOf(999, ad)))
        assertFalse(bridge.canHandle(arrayOf(437, "no ad")))
        assertFalse(bridge.canHandle(arrayOf(437)))
        assertTrue(bridge.canHandle(arrayOf(442, ad)))
    }
}
