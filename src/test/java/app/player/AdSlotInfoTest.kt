package app.player

import com.miui.zeus.mimo.sdk.bean.MimoAdInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AdSlotInfoTest {
    private open class BaseAd {
        private val creatives: List<String> = listOf("a", "b")
    }

    private class Ad : BaseAd() {
        @JvmField
        val title: String = "title"
        private val video = true
        private val count = 3
        private val missingValue: String? = null
    }

    @Test
    fun createBuildsLevelOneRecordFromFlagsWeightAndFields() {
        // Hidden names are "": all flags share the first bit, the last set turns it on; no field is named "".
        assertEquals(AdSlotInfo("slot", 1, 4, "11000"), AdSlotInfo.create("slot", 4, MimoAdInfo("ad", 1)))
    }

    @Test
    fun readsPublicOrDeclaredFieldsUpTheChainElseNull() {
        val ad = Ad()
        assertEquals("title", AdSlotInfo.readString("title", ad))
        assertEquals(true, AdSlotInfo.readBoolean("video", ad))
        assertEquals(listOf("a", "b"), AdSlotInfo.readList("creatives", ad))
        assertNull(AdSlotInfo.readString("absent", ad))
        assertNull(AdSlotInfo.readString("count", ad))
        assertNull(AdSlotInfo.readBoolean("title", ad))
        assertNull(AdSlotInfo.readList("video", ad))
        assertNull(AdSlotInfo.readString("missingValue", ad))
        assertNull(AdSlotInfo.readString("title", null))
    }
}
