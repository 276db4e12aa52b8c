// Stand-in for a class of the ad SDK that this library sits inside; the SDK itself is not part of this build.
package com.miui.zeus.mimo.sdk.ad.reward

import com.miui.zeus.mimo.sdk.bean.MimoAdInfo

class RewardVideoAdImpl(var adInfo: MimoAdInfo?)
