package com.miui.zeus.mimo.sdk.util

/** A set of flags named by [names]. */
class NamedFlags(private val names: List<String>) {
    private var mask = 0

    /** Sets the flag called [name] on or off. */
    fun set(name: String, on: Boolean) {
        val index = names.indexOf(name)
        if (index < 0) return
        mask = if (on) mask or (1 shl index) else mask and (1 shl index).inv()
    }

    /** The flags as a bit mask, bit i for the i-th name. */
    fun mask(): Int = mask

    /** How many flags are on. */
    fun count(): Int = Integer.bitCount(mask)
}
