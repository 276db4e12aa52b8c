package com.miui.zeus.mimo.sdk.exposure

interface Logger {
    fun info(tag: String, msg: String)
    fun info(msg: String)
    fun info(msg: String, tr: Throwable?)
    fun info(tag: String, msg: String, tr: Throwable?)
    fun debug(tag: String, msg: String)
    fun debug(msg: String)
    fun debug(msg: String, tr: Throwable?)
    fun debug(tag: String, msg: String, tr: Throwable?)
    fun warn(tag: String, msg: String)
    fun warn(msg: String)
    fun warn(msg: String, tr: Throwable?)
    fun warn(tag: String, msg: String, tr: Throwable?)

    /** The logger the program uses: `Logger.info(tag, msg)` goes to a [DefaultLogger]. */
    companion object : Logger by DefaultLogger()
}
