package com.miui.zeus.mimo.sdk.config

/** Mixes a long field into a running hash code. */
object a_2 {
    @JvmStatic
    fun a(value: Long, result: Int, factor: Int): Int = (value.hashCode() + result) * factor
}
