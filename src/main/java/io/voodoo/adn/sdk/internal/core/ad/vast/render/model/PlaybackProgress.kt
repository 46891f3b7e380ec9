package io.voodoo.adn.sdk.internal.core.ad.vast.render.model

/**
 * What the video player reports while playing: the position, then once the end is reached.
 */
internal sealed class PlaybackProgress {
    /**
     * Sent only once the duration is known, so totalDurationMillis is positive.
     */
    data class Position(val currentPositionMillis: Long, val totalDurationMillis: Long) : PlaybackProgress()
    /**
     * 0 when the duration was never known.
     */
    data class Finished(val totalDurationMillis: Long) : PlaybackProgress()
}
