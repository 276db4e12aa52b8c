// Stand-in for a class of the ad mediation library that this library sits inside; that library is not part of this build.
package com.xiaomi.ad.mediation.sdk

import com.xiaomi.ad.mediation.internal.DspWeight
import org.json.JSONArray

object az {
    /** Adds one DspWeight for each object of [json], read from its placementId and weight fields. */
    @JvmStatic
    fun a(list: MutableList<DspWeight>, json: JSONArray) {
        for (i in 0 until json.length()) {
            val item = json.getJSONObject(i)
            list.add(DspWeight(item.optString("placementId", null), item.optInt("weight")))
        }
    }
}
