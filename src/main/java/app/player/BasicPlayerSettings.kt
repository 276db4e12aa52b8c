/*
 * Bundles player options into one immutable value; as a data class, its equals, hashCode, copy and
 * componentN follow the constructor parameter order, so reordering parameters shifts positional
 * destructuring.
 */
package app.player

import app.ads.filter.MediaSource
import app.ads.filter.PlaybackMode
import app.ads.filter.Quality

data class BasicPlayerSettings(
    val enabled: Boolean,
    val mode: PlaybackMode,
    val startMs: Long,
    val quality: Quality,
    val endMs: Long,
    val muted: Boolean,
    val source: MediaSource,
    val bufferMs: Long,
    val timeoutMs: Long,
    val loop: Boolean,
    val autoPlay: Boolean,
    val showControls: Boolean,
    val fullscreen: Boolean,
    val keepAwake: Boolean,
    val rotateLock: Boolean,
    val pipEnabled: Boolean,
    val debug: Boolean,
    val width: Int,
    val retry: Boolean,
    val renderer: TuningConfig,
    val retryDelayMs: Long,
    val maxBitrate: Long,
    val live: Boolean
) {
    /**
     * Returns the stored showControls value under an is-prefixed name and holds no state of its
     * own.
     */
    val isShowControls: Boolean get() = showControls
    val isMuted: Boolean get() = muted
}
