/*
 * Implements Logger by forwarding messages to Logger2, mostly at the same level; tagless overloads
 * that log pass a decoded default tag in place of a caller's tag.
 */
package com.miui.zeus.mimo.sdk.exposure

import decoder.StringDecoder

class DefaultLogger : Logger {

    override fun info(tag: String, msg: String) {
        Logger2.info(tag, msg)
    }

    /**
     * Logs at info level, not debug, under the default tag.
     */
    override fun debug(msg: String) {
        Logger2.info(
            StringDecoder.decode(
                byteArrayOf(), byteArrayOf()
            ), msg
        )
    }

    override fun warn(tag: String, msg: String, tr: Throwable?) {
    }

    /**
     * Keeps the throwable, passing it to Logger2 with the default tag.
     */
    override fun info(msg: String, tr: Throwable?) {
        Logger2.info(
            StringDecoder.decode(
                byteArrayOf(), byteArrayOf()
            ), msg, tr
        )
    }

    override fun debug(tag: String, msg: String) {
        Logger2.debug(tag, msg)
    }

    override fun warn(msg: String, tr: Throwable?) {
    }

    override fun info(msg: String) {
        Logger2.info(
            StringDecoder.decode(
                byteArrayOf(), byteArrayOf()
            ), msg
        )
    }

    override fun debug(tag: String, msg: String, tr: Throwable?) {
        Logger2.debug(tag, msg, tr)
    }

    /**
     * Uses the same decoded default tag as the tagless info and debug calls.
     */
    override fun warn(msg: String) {
        Logger2.warn(
            StringDecoder.decode(
                byteArrayOf(), byteArrayOf()
            ), msg
        )
    }

    override fun info(tag: String, msg: String, tr: Throwable?) {
    }

    override fun debug(msg: String, tr: Throwable?) {
    }

    override fun warn(tag: String, msg: String) {
        Logger2.warn(tag, msg)
    }
}
