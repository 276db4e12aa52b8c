// Stand-in for a class of the ad mediation library that this library sits inside; that library is not part of this build.
package com.xiaomi.ad.mediation.internal

class DspWeight(val placementId: String?, val weight: Int)
