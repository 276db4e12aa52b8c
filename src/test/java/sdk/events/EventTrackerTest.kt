package sdk.events

import android.util.Log
import app.player.AdSlotInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EventTrackerTest {
    @Before
    fun resetCaches() {
        FlagCache.loadedFlags.clear()
        FlagCache.flagValues.clear()
        FlagCache.flagOverrides.clear()
        FlagCache.overrideCache.clear()
    }

    private fun reports() = ShadowLog.getLogsForTag(EventReporter.TAG).map { it.msg }

    private fun logsAbout(key: String, type: Int) = ShadowLog.getLogs().count { it.type == type && it.msg.contains(key) }

    // The flag messages go under the hidden tag, which is "".
    private fun flagLogs() = ShadowLog.getLogsForTag("").filter { it.type == Log.INFO }.map { it.msg }

    @Test
    fun handleEventStoresLevelLabelAndReportsEvents6And9And10() {
        EventTracker.handleEvent(AdSlotInfo("slot", 3, 6))
        assertEquals("3", FlagCache.overrideCache["slot"]?.label)
        EventTracker.handleEvent(AdSlotInfo("slot", 3, 9))
        EventTracker.handleEvent(AdSlotInfo("slot", 3, 10))
        EventTracker.handleEvent(AdSlotInfo("slot", 3, 7))
        assertEquals(3, reports().size)
        assertTrue(reports().all { it.contains("key=slot state=UNKNOWN") })

        EventTracker.handleEvent(AdSlotInfo("six", 6, 8))
        assertNull(FlagCache.overrideCache["six"])
    }

    @Test
    fun dispatchEventRefusesTypeOutsideAllowedNames() {
        EventTracker.dispatchEvent("click", "slot", "loaded")
        assertEquals(1, logsAbout("click", Log.ERROR))
        EventTracker.dispatchEvent("", "slot", "loaded")
        assertEquals(1, ShadowLog.getLogs().count { it.type == Log.ERROR })
        assertTrue(reports().isEmpty())
    }

    @Test
    fun parseAndCacheKeepsLoadedStatesAndTheOldestLeavesAt128() {
        assertEquals(LoadState.LOADED, EventTracker.parseAndCache("k0", "Loaded"))
        assertEquals(LoadState.LOADED, EventTracker.getCachedState("k0"))
        assertEquals(LoadState.PENDING, EventTracker.parseAndCache("pending", LoadState.PENDING))
        assertEquals(LoadState.UNKNOWN, EventTracker.getCachedState("pending"))
        for (i in 1..128) EventTracker.parseAndCache("k$i", LoadState.LOADED)
        assertEquals(128, FlagCache.loadedFlags.size)
        assertEquals(LoadState.UNKNOWN, EventTracker.getCachedState("k0"))
        assertEquals(LoadState.LOADED, EventTracker.getCachedState("k1"))
        assertEquals(LoadState.LOADED, EventTracker.getCachedState("k128"))
    }

    @Test
    fun unparsableValueGivesUnknownAndAnErrorLog() {
        assertEquals(LoadState.UNKNOWN, EventTracker.parseAndCache("bad", 42))
        assertEquals(1, logsAbout("bad", Log.ERROR))
        assertEquals(LoadState.UNKNOWN, EventTracker.parseAndCache("odd", "no such state"))
        assertEquals(LoadState.UNKNOWN, EventTracker.parseAndCache("none", null))
        assertEquals(1, ShadowLog.getLogs().count { it.type == Log.ERROR })
        assertEquals(LoadState.UNKNOWN, EventTracker.getCachedState(null))
    }

    @Test
    fun flagLogsOnceWhenItTurnsOnAndMakesTheReportedStateLoaded() {
        EventTracker.recordAndLog("slot", "on")
        EventTracker.recordAndLog("slot", "still on")
        assertEquals(1, flagLogs().size)
        EventTracker.handleEvent(AdSlotInfo("slot", 1, 6))
        assertTrue(reports().single().contains("state=LOADED"))
    }

    @Test
    fun overrideFlagComesBeforeTheValueFlag() {
        EventTracker.recordAndLog("slot", "on")
        EventTracker.recordAndLogWithFlag("slot", null)
        EventTracker.handleEvent(AdSlotInfo("slot", 1, 6))
        EventTracker.recordAndLogWithFlag("slot", null, forceEnabled = true)
        EventTracker.handleEvent(AdSlotInfo("slot", 1, 6))
        assertEquals(listOf(false, true), reports().map { it.contains("state=LOADED") })

        EventTracker.recordAndLog("off", null)
        EventTracker.recordAndLog(null, "on")
        assertFalse(FlagCache.flagValues.getValue("off"))
        assertEquals(2, flagLogs().size)
    }
}
