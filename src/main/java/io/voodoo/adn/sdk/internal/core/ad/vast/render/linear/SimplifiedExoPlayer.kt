/*
 * Wraps an ExoPlayer bound to a StyledPlayerView and exposes its state as flows. Player.Listener
 * callbacks feed those flows: the playing state, the first frame, errors and the end. Each switch
 * to playing also starts a coroutine that emits the position until playing stops. As a lifecycle
 * observer it clears playWhenReady on pause, and restores it on resume once play has been called
 * and the video has not ended. destroy cancels polling, detaches the observer and the view, and
 * releases the player, which cannot be used afterwards.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.linear

import android.content.Context
import android.net.Uri
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.PlaybackProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * VideoPlayer on ExoPlayer, shown in the given view. The position is polled on the main thread
 * every POSITION_INTERVAL_MILLIS while playing.
 */
internal class SimplifiedExoPlayer(
    context: Context,
    private val playerView: StyledPlayerView,
) : VideoPlayer, Player.Listener, DefaultLifecycleObserver {

    private val player: ExoPlayer = ExoPlayer.Builder(context).build()
    private val scope = CoroutineScope(Dispatchers.Main)
    private var positionJob: Job? = null
    private var lifecycle: Lifecycle? = null
    /**
     * Set by play; onResume checks it so a resume before play does not start a player that has no
     * media.
     */
    private var started = false

    private val _isPlaying = MutableStateFlow(false)
    override val isPlaying: StateFlow<Boolean> = _isPlaying
    /**
     * The 64-slot buffer lets tryEmit succeed without suspending for a slow collector; when the
     * buffer is full, tryEmit returns false and that report is lost.
     */
    private val _playbackProgress = MutableSharedFlow<PlaybackProgress>(extraBufferCapacity = 64)
    override val playbackProgress: Flow<PlaybackProgress> = _playbackProgress
    private val _lastError = MutableStateFlow<String?>(null)
    override val lastError: Flow<String?> = _lastError
    private val _renderedFirstFrame = MutableStateFlow(false)
    override val renderedFirstFrame: Flow<Boolean> = _renderedFirstFrame

    /**
     * Derived from the volume, so only a volume of exactly 0 counts as muted.
     */
    override val isMute: Boolean
        get() = player.volume == 0f

    init {
        player.addListener(this)
        playerView.player = player
    }

    override fun setMute(mute: Boolean) {
        player.volume = if (mute) 0f else 1f
    }

    /**
     * Starts at once unless the lifecycle is below RESUMED; then onResume starts it.
     */
    override suspend fun play(path: String) = withContext(Dispatchers.Main) {
        started = true
        // The path names a local file, wrapped into a file Uri for ExoPlayer.
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(File(path))))
        player.prepare()
        player.playWhenReady = lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) ?: true
    }

    override fun registerLifeCycle(lifecycle: Lifecycle) {
        this.lifecycle = lifecycle
        lifecycle.addObserver(this)
    }

    override fun onPause(owner: LifecycleOwner) {
        player.playWhenReady = false
    }

    override fun onResume(owner: LifecycleOwner) {
        // A video that has ended is not restarted when the host resumes.
        if (started && player.playbackState != Player.STATE_ENDED) player.playWhenReady = true
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        _isPlaying.value = isPlaying
        // Every change cancels the previous polling job, so at most one loop runs at a time.
        positionJob?.cancel()
        if (isPlaying) {
            positionJob = scope.launch {
                while (isActive) {
                    // ExoPlayer reports no positive duration until it knows the media length;
                    // positions are withheld until then, so no Position carries a zero total.
                    if (player.duration > 0) {
                        _playbackProgress.tryEmit(PlaybackProgress.Position(player.currentPosition, player.duration))
                    }
                    delay(POSITION_INTERVAL_MILLIS)
                }
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            // coerceAtLeast(0) turns an unknown, negative duration into 0.
            _playbackProgress.tryEmit(PlaybackProgress.Finished(player.duration.coerceAtLeast(0)))
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Only the latest error is kept; a new error replaces the previous one.
        _lastError.value = "${error.errorCodeName}: ${error.message}"
    }

    override fun onRenderedFirstFrame() {
        _renderedFirstFrame.value = true
    }

    override fun destroy() {
        // Cancelling the scope first stops the polling loop before the player it reads is
        // released.
        scope.cancel()
        lifecycle?.removeObserver(this)
        playerView.player = null
        player.release()
    }

    private companion object {
        const val POSITION_INTERVAL_MILLIS = 250L
    }
}
