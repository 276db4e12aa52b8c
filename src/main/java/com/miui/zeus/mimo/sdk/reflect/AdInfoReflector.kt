package com.miui.zeus.mimo.sdk.reflect

import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdImpl
import com.miui.zeus.mimo.sdk.bean.MimoAdInfo

object AdInfoReflector {
    /** The ad's id, trimmed; null when it is blank. */
    @JvmStatic
    fun getValidAdId(info: MimoAdInfo): String? = info.id?.trim()?.takeIf { it.isNotEmpty() }

    /** The valid id of the ad info that the reward-video ad holds. */
    @JvmStatic
    fun getRewardVideoId(impl: RewardVideoAdImpl): String? = impl.adInfo?.let { getValidAdId(it) }
}
