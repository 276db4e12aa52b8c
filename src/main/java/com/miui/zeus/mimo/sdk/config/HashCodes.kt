package com.miui.zeus.mimo.sdk.config

/** Mixes a long field into a running hash code. */
object HashCodes {
    @JvmStatic
    fun mix(value: Long, result: Int, factor: Int): Int = (value.hashCode() + result) * factor
}
