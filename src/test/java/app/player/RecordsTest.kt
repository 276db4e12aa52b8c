package app.player

import app.ads.filter.MediaSource
import app.ads.filter.PlaybackMode
import app.ads.filter.Quality
import com.miui.zeus.mimo.sdk.config.Reading
import com.miui.zeus.mimo.sdk.config.StatsRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test

class RecordsTest {
    private val mode = PlaybackMode()
    private val quality = Quality()
    private val source = MediaSource()
    private val tuning = TuningConfig()

    private fun assertValueEquality(make: (Boolean) -> Any) {
        assertEquals(make(true), make(true))
        assertEquals(make(true).hashCode(), make(true).hashCode())
        assertNotEquals(make(true), make(false))
    }

    @Test
    fun recordsCompareAndHashByValue() {
        assertValueEquality { Reading(1L, 2f, if (it) 3f else 4f) }
        assertValueEquality {
            StatsRecord(1f, 2f, 3L, 4L, 5, 6, 7, 8f, 9f, 10f, 11f, 12f, 13f, 14f, 15f, 16f, if (it) 17 else 18)
        }
        assertValueEquality {
            PlaybackConfig(true, mode, 1L, quality, 2L, false, source, 3L, 4L, false, true, it, false, true, false,
                false, false, 5, false, tuning, 6L, 7L, false)
        }
        assertValueEquality {
            PlaybackConfigV2(true, mode, 1L, quality, 2L, false, source, 3L, 4L, false, true, false, false, true,
                false, false, false, 5, 6, 7L, 8L, false, 9L, 10L, 11L, false, tuning, 12L, 13L, it)
        }
        assertValueEquality {
            BasicPlayerSettings(true, mode, 1L, quality, 2L, it, source, 3L, 4L, false, true, true, false, false,
                false, false, false, 5, false, tuning, 6L, 7L, false)
        }
        assertValueEquality {
            ExtendedPlayerSettings(true, mode, 1L, false, false, quality, 2L, source, 3L, 4L, true, true, false,
                false, false, false, false, 5, 6, false, 7L, 8L, 9L, 10L, tuning, if (it) 11L else 12L)
        }
        assertValueEquality { AdSlotInfo("slot", 1, if (it) 2 else 3, "payload") }
        val visibleNotPaused: AdSessionBase = PlaybackConfigV2(true, mode, 1L, quality, 2L, false, source, 3L, 4L,
            false, true, false, false, true, false, false, false, 5, 6, 7L, 8L, false, 9L, 10L, 11L, false, tuning, 12L,
            13L, false)
        assertFalse(visibleNotPaused.getPaused())
    }
}
