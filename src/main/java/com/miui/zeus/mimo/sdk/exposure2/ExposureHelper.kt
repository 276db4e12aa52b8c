package com.miui.zeus.mimo.sdk.exposure2

import com.miui.zeus.mimo.sdk.exposure.ExposureTracker

object ExposureHelper {
    /** Records the exposure of the ad behind an event's key. */
    @JvmStatic
    fun onEvent(key: String?) {
        ExposureTracker.recordExposure(key, SOURCE)
    }

    private const val SOURCE = "event"
}
