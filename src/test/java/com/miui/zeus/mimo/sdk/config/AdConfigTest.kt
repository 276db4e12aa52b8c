package com.miui.zeus.mimo.sdk.config

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

// Every key the parser reads is hidden, so the one entry under "" drives every field.
class AdConfigTest {
    private fun parse(value: String) = AdConfig.ConfigParser.parse(mapOf("" to value))

    @Test
    fun nullEmptyOrUnparsableValuesGiveTheDefaults() {
        assertSame(AdConfig.DEFAULT, AdConfig.ConfigParser.parse(null))
        assertSame(AdConfig.DEFAULT, AdConfig.ConfigParser.parse(emptyMap()))
        assertEquals(AdConfig.DEFAULT, parse("abc"))
    }

    @Test
    fun numbersAreTakenWithinTheirBounds() {
        val big = parse("2")
        assertEquals(2.0, big.ratio, 0.0)
        assertEquals(1.0f, big.threshold)
        assertEquals(2.0f, big.aspectRatio)
        assertEquals(2.0, big.factor!!, 0.0)
        assertEquals(2L, big.cacheTtlMs)
        assertEquals(2L, big.retryIntervalMs)
        assertEquals(AdConfig.DEFAULT_SCALE_FACTOR_MIN, big.scaleMin)
        assertTrue(big.enabled)

        val negative = parse("-1")
        assertEquals(AdConfig.DEFAULT_RATIO, negative.ratio, 0.0)
        assertEquals(0.0f, negative.threshold)
        assertNull(negative.aspectRatio)
        assertNull(negative.factor)
        assertEquals(AdConfig.DEFAULT_CACHE_TTL_MS, negative.cacheTtlMs)

        val zero = parse("0")
        assertEquals(0.0f, zero.aspectRatio)
        assertNull(zero.factor)
        assertEquals(0L, zero.retryIntervalMs)
    }

    @Test
    fun booleansAndRangesAsTheParserReadsThem() {
        assertEquals(true, AdConfig.ConfigParser.parseBoolean("  "))
        assertNull(AdConfig.ConfigParser.parseBoolean("maybe"))
        assertNull(AdConfig.ConfigParser.parseBoolean(null))
        assertNull(AdConfig.ConfigParser.parseFloatRange(null))
        assertNull(AdConfig.ConfigParser.parseFloatRange(" "))
        // The hidden separator "" splits at every character, so the first part is empty.
        assertNull(AdConfig.ConfigParser.parseFloatRange("1,2"))
        assertNull(parse("1,2").minWidth)
    }
}
