package com.miui.zeus.mimo.sdk.dispatcher

interface EventDispatcher {
    /** Event id to its handler. */
    fun getHandlers(): Map<Int, (Any?) -> Any?>

    fun dispatch(args: Array<Any?>): Array<Any?>

    fun release()

    /** True when a handler is registered for the event id in `args[0]`. */
    fun canHandle(args: Array<Any?>): Boolean = getHandlers().containsKey(args.getOrNull(0) as? Int)
}
