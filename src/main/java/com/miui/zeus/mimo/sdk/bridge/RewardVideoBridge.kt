package com.miui.zeus.mimo.sdk.bridge

import decoder.StringDecoder
import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdImpl
import com.miui.zeus.mimo.sdk.dispatcher.EventDispatcher
import com.miui.zeus.mimo.sdk.reflect.AdInfoReflector

class RewardVideoBridge : EventDispatcher {
    val callbacks = mutableMapOf<Any?, () -> Unit>()

    // Event id to handler; only 437 does any work.
    private val eventHandlers: Map<Int, (Any?) -> Any?> = mapOf(
        439 to NoopHandler439(this),
        437 to AdCallbackHandler(this),
        435 to NoopHandler435(this),
        434 to NoopHandler434(this),
        438 to NoopHandler438(this),
        436 to NoopHandler436(this),
        441 to NoopHandler441(this),
        440 to NoopHandler440(this),
        442 to NoopHandler442(this)
    )

    override fun getHandlers(): Map<Int, (Any?) -> Any?> {
    	return eventHandlers
    }

    override fun dispatch(args: Array<Any?>): Array<Any?> {
        return getHandlers()[args[0]]!!.invoke(args) as Array<Any?>
    }

    override fun release() {
    }

    override fun canHandle (args: Array<Any?>): Boolean {
        if (!super.canHandle(args)) {
            return false
        }
        return findRewardAd(args) != null
    }

    private class NoopHandler439 (val receiver: RewardVideoBridge): (Any?) -> Any? {
        override fun invoke(any: Any?): Any? {
            any as Array<Any?>
            return any
        }
    }
    private class AdCallbackHandler (val receiver: RewardVideoBridge): (Any?) -> Any? {
        override fun invoke(any: Any?): Any? {
            val array = any as Array<Any?>
            val impl = findRewardAd(array)
            if (impl != null) {
                val adId = AdInfoReflector.getRewardVideoId(impl)
                receiver.callbacks[adId]?.invoke()
            }
            return array
        }
    }

    private class NoopHandler435 (val receiver: RewardVideoBridge): (Any?) -> Any? {
        override fun invoke(any: Any?): Any? {
            any as Array<Any?>
            return any
        }
    }

    private class NoopHandler434 (val receiver: RewardVideoBridge): (Any?) -> Any? {
        override fun invoke(any: Any?): Any? {
            any as Array<Any?>
            return any
        }
    }

    private class NoopHandler438 (val receiver: RewardVideoBridge): (Any?) -> Any? {
        override fun invoke(any: Any?): Any? {
            any as Array<Any?>
            return any
        }
    }

    private class NoopHandler436 (val receiver: RewardVideoBridge): (Any?) -> Any? {
        override fun invoke(any: Any?): Any? {
            any as Array<Any?>
            return any
        }
    }

    private class NoopHandler441 (val receiver: RewardVideoBridge): (Any?) -> Any? {
        override fun invoke(any: Any?): Any? {
            any as Array<Any?>
            return any
        }
    }

    private class NoopHandler440 (val receiver: RewardVideoBridge): (Any?) -> Any? {
        override fun invoke(any: Any?): Any? {
            any as Array<Any?>
            return any
        }
    }

    private class NoopHandler442 (val receiver: RewardVideoBridge): (Any?) -> Any? {
        override fun invoke(any: Any?): Any? {
            any as Array<Any?>
            return any
        }
    }

    companion object {
        @JvmField
        val lazyInstance: Lazy<RewardVideoBridge> = lazy { RewardVideoBridge() }

        // The ad is either args[1] itself or held in a named field of args[1] or one of its superclasses.
        @JvmStatic
        fun findRewardAd (args: Array<Any?>): RewardVideoAdImpl? {
            val impl = args.getOrNull(1) ?: return null
            if (impl is RewardVideoAdImpl) {
                return impl
            }
            impl::class.java.let { clazz ->
                var cls: Class<*>? = clazz
                while (cls != null) {
                    try {
                        val field = cls.declaredFields.find { it.name == StringDecoder.decode(
                            byteArrayOf(),
                            byteArrayOf()
                        ) }
                        if (field == null) {
                            cls = cls.superclass
                            continue
                        }
                        field.isAccessible = true
                        val value = try { field.get(impl) }catch (ignore: Throwable) {
                            null
                        }
                        if (value is RewardVideoAdImpl) {
                            return value
                        } else {
                            return null
                        }

                    } catch (ignore: Throwable) {
                        return null
                    }

                }

            }
            return null
        }
    }

}
