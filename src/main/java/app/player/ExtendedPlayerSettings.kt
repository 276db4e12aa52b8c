/*
 * Holds the same kinds of player options as BasicPlayerSettings, adding height, minBitrate, seekMs
 * and durationMs, dropping live, and ordering shared parameters differently, so positional
 * destructuring does not match between the two.
 */
package app.player

import app.ads.filter.MediaSource
import app.ads.filter.PlaybackMode
import app.ads.filter.Quality

data class ExtendedPlayerSettings(
    val enabled: Boolean,
    val mode: PlaybackMode,
    val startMs: Long,
    val loop: Boolean,
    val muted: Boolean,
    val quality: Quality,
    val endMs: Long,
    val source: MediaSource,
    val bufferMs: Long,
    val timeoutMs: Long,
    val autoPlay: Boolean,
    val showControls: Boolean,
    val fullscreen: Boolean,
    val keepAwake: Boolean,
    val rotateLock: Boolean,
    val pipEnabled: Boolean,
    val debug: Boolean,
    val width: Int,
    val height: Int,
    val retry: Boolean,
    val retryDelayMs: Long,
    val maxBitrate: Long,
    val minBitrate: Long,
    val seekMs: Long,
    val renderer: TuningConfig,
    val durationMs: Long
) {
    /**
     * Both is-prefixed getters read the constructor values, so copy() with a new showControls or
     * muted value changes what they return.
     */
    val isShowControls: Boolean get() = showControls
    val isMuted: Boolean get() = muted
}
