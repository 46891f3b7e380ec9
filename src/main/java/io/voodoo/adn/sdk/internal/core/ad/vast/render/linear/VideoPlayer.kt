package io.voodoo.adn.sdk.internal.core.ad.vast.render.linear

import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.PlaybackProgress
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.utils.LifecycleAware
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Plays one local video file and reports its state; pauses and resumes with the registered
 * lifecycle.
 */
internal interface VideoPlayer : Destroyable, LifecycleAware {
    /**
     * Follows ExoPlayer's isPlaying: false while buffering or paused.
     */
    val isPlaying: StateFlow<Boolean>
    /** Positions while playing, then Finished once at the end. */
    val playbackProgress: Flow<PlaybackProgress>
    /** The last playback error, null while there is none. */
    val lastError: Flow<String?>
    /** Turns true once the first video frame is on screen. */
    val renderedFirstFrame: Flow<Boolean>
    val isMute: Boolean

    fun setMute(mute: Boolean)

    /**
     * path is a local file, so the video must be downloaded before this call.
     */
    suspend fun play(path: String)
}
