/*
 * Holds a read-only set of playback settings that implements AdSessionBase, and gives the class
 * value semantics over them. Each constructor argument becomes a public JVM field, and the
 * hand-written getters return those same fields. Three of the getters override AdSessionBase.
 * equals, hashCode and toString all walk the 23 fields in constructor order, so two instances
 * whose fields match compare equal and hash alike. Adding or reordering a parameter means editing
 * all three methods.
 */
package app.player

import app.ads.filter.MediaSource
import app.ads.filter.PlaybackMode
import app.ads.filter.Quality
import com.miui.zeus.mimo.sdk.config.HashCodes
import decoder.StringDecoder

class PlaybackConfig(
    @JvmField val enabled: Boolean,
    @JvmField val mode: PlaybackMode,
    @JvmField val startTime: Long,
    @JvmField val zone: Quality,
    @JvmField val endTime: Long,
    @JvmField val muted: Boolean,
    @JvmField val source: MediaSource,
    @JvmField val timeout: Long,
    @JvmField val durationMs: Long,
    @JvmField val loop: Boolean,
    @JvmField val visible: Boolean,
    @JvmField val paused: Boolean,
    @JvmField val retry: Boolean,
    @JvmField val autoPlay: Boolean,
    @JvmField val reset: Boolean,
    @JvmField val prefetch: Boolean,
    @JvmField val shuffle: Boolean,
    @JvmField val retryCount: Int,
    @JvmField val debug: Boolean,
    @JvmField val policy: TuningConfig,
    @JvmField val cacheSize: Long,
    @JvmField val maxSize: Long,
    @JvmField val trimmed: Boolean,
) : AdSessionBase {

    /**
     * This and getPaused and getMuted satisfy AdSessionBase by returning the stored constructor
     * value unchanged, with no conversion or default.
     */
    override fun getDurationMs(): Long {
        return durationMs
    }

    override fun getPaused(): Boolean {
        return paused
    }

    override fun getMuted(): Boolean {
        return muted
    }

    /**
     * The remaining getters are plain field reads. Not every field has one: zone, source, timeout,
     * autoPlay, reset, shuffle and debug are reached only through their public fields.
     */
    fun getStartTime(): Long {
        return startTime
    }

    fun getCacheSize(): Long {
        return cacheSize
    }

    fun getMode(): PlaybackMode {
        return mode
    }

    fun getMaxSize(): Long {
        return maxSize
    }

    fun getRetry(): Boolean {
        return retry
    }

    fun getTrimmed(): Boolean {
        return trimmed
    }

    fun getEndTime(): Long {
        return endTime
    }

    fun getVisible(): Boolean {
        return visible
    }

    fun getEnabled(): Boolean {
        return enabled
    }

    fun getRetryCount(): Int {
        return retryCount
    }

    fun getPrefetch(): Boolean {
        return prefetch
    }

    fun getPolicy(): TuningConfig {
        return policy
    }

    fun getLoop(): Boolean {
        return loop
    }

    /**
     * Identity is checked first. Any object of another type returns false, including a
     * PlaybackConfigV2 with matching shared values, because the is-check names this exact class.
     * Fields are compared in constructor order and the first mismatch returns false. Getters and
     * direct field reads return the same values, so mixing them changes nothing. mode, zone,
     * source and policy use their own equals, so their definitions decide equality here.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlaybackConfig) return false
        if (getEnabled() != other.getEnabled()) return false
        if (mode != other.mode) return false
        if (startTime != other.startTime) return false
        if (zone != other.zone) return false
        if (endTime != other.endTime) return false
        if (getMuted() != other.getMuted()) return false
        if (source != other.source) return false
        if (timeout != other.timeout) return false
        if (getDurationMs() != other.getDurationMs()) return false
        if (loop != other.loop) return false
        if (getVisible() != other.getVisible()) return false
        if (getPaused() != other.getPaused()) return false
        if (getRetry() != other.getRetry()) return false
        if (autoPlay != other.autoPlay) return false
        if (reset != other.reset) return false
        if (prefetch != other.prefetch) return false
        if (shuffle != other.shuffle) return false
        if (retryCount != other.retryCount) return false
        if (debug != other.debug) return false
        if (getPolicy() != other.getPolicy()) return false
        if (cacheSize != other.cacheSize) return false
        if (maxSize != other.maxSize) return false
        if (trimmed != other.trimmed) return false
        return true
    }

    // Booleans contribute 1 or 0; long fields are mixed in through the shared helper.
    override fun hashCode(): Int {
        // The seed is 31 when enabled, else 0. Each later step adds the next field's contribution
        // and multiplies by 31, and Int overflow wraps silently. For example, enabled=true with a
        // mode hash of 5 gives (5 + 31) * 31 = 1116 before startTime is mixed in.
        var result = (if (getEnabled()) 1 else 0) * 31
        result = (mode.hashCode() + result) * 31
        result = HashCodes.mix(startTime, result, 31)
        result = (zone.hashCode() + result) * 31
        result = HashCodes.mix(endTime, result, 31)
        result = (result + if (getMuted()) 1 else 0) * 31
        result = (source.hashCode() + result) * 31
        result = HashCodes.mix(timeout, result, 31)
        // durationMs goes through Long.hashCode() and the add-and-multiply pattern rather than
        // HashCodes.mix. Switching it to mix would change the hash of every instance.
        result = (getDurationMs().hashCode() + result) * 31
        result = (result + if (loop) 1 else 0) * 31
        result = (result + if (getVisible()) 1 else 0) * 31
        result = (result + if (getPaused()) 1 else 0) * 31
        result = (result + if (getRetry()) 1 else 0) * 31
        result = (result + if (autoPlay) 1 else 0) * 31
        result = (result + if (reset) 1 else 0) * 31
        result = (result + if (prefetch) 1 else 0) * 31
        result = (result + if (shuffle) 1 else 0) * 31
        // retryCount is already an Int, so it is added as-is. A running result of 10 with
        // retryCount 3 gives (3 + 10) * 31 = 403.
        result = (retryCount + result) * 31
        result = (result + if (debug) 1 else 0) * 31
        // policy's hashCode must stay consistent with TuningConfig's equals, or equal configs
        // could hash differently.
        result = (getPolicy().hashCode() + result) * 31
        result = HashCodes.mix(cacheSize, result, 31)
        result = HashCodes.mix(maxSize, result, 31)
        // trimmed is added without a final multiply, so the last step only shifts the result by 0
        // or 1.
        return result + if (trimmed) 1 else 0
    }

    /**
     * Builds the text by alternating a label from StringDecoder.decode with each field value in
     * constructor order, ending with a closing parenthesis. Values are rendered through their own
     * toString, and every label triggers a decode call each time this runs.
     */
    override fun toString(): String {
        return StringDecoder.decode(byteArrayOf(), byteArrayOf()) + getEnabled() +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + mode +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + startTime +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + zone +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + endTime +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + getMuted() +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + source +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + timeout +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + getDurationMs() +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + loop +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + getVisible() +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + getPaused() +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + getRetry() +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + autoPlay +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + reset +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + prefetch +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + shuffle +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + retryCount +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + debug +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + getPolicy() +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + cacheSize +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + maxSize +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + trimmed + ")"
    }
}
