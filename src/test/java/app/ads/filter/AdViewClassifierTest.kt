package app.ads.filter

import android.util.Log
import android.widget.FrameLayout
import android.widget.TextView
import com.android.ads.internal.ViewFilter
import com.miui.zeus.mimo.sdk.bean.MimoAdInfo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdViewClassifierTest {
    private val context = RuntimeEnvironment.getApplication()
    private val root = FrameLayout(context).apply { addView(TextView(context).apply { text = "Ad" }) }

    private class AdObject {
        val json = "{\"id\":1}"
        val nested = listOf("inner")
    }

    @Test
    fun typeTwoIsAlwaysInterceptedOtherTypesAreSampled() {
        assertTrue(AdViewClassifier.shouldIntercept("ad-1", 0, root, null, MimoAdInfo("ad-1", 2), AdObject()))
        repeat(20) {
            assertFalse(AdViewClassifier.shouldIntercept("ad-1", 0, root, null, MimoAdInfo("ad-1", 1)))
            assertTrue(AdViewClassifier.shouldIntercept("ad-1", 100, root, null, MimoAdInfo("ad-1", 1)))
        }
    }

    @Test
    fun nothingToClassifyIsInterceptedAndLogged() {
        assertTrue(AdViewClassifier.shouldIntercept("ad-7", 0, root, adObject = AdObject()))
        assertTrue(ShadowLog.getLogs().any { it.type == Log.INFO && it.msg.contains("ad-7") })
    }

    @Test
    fun viewFilterRefusesViewWithoutTheMarkedMethod() {
        // The marker and the method name are hidden (""): every class name matches, no method is named "".
        assertFalse(ViewFilter().invoke(TextView(context)))
    }
}
