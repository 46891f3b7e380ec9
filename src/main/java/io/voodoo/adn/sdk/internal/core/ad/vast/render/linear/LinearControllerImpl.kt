/*
 * Connects a linear ad renderer to VAST tracking and to events that callers collect. The
 * constructor registers this object as the renderer's interactor, so renderer callbacks for
 * progress, play state, mute, skip, clicks and errors arrive here. Each callback updates the
 * stored position or flags, fires tracker calls tagged with the current position and asset, and
 * emits VastLinearEvent values from a main-thread scope. show hands the model to the renderer, and
 * destroy cancels the scope and tears the renderer down.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.linear

import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.PlaybackProgress
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdConfig
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastLinearModel
import io.voodoo.adn.sdk.internal.core.ad.vast.tracker.IconVastTracker
import io.voodoo.adn.sdk.internal.core.ad.vast.tracker.LinearVastTracker
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.services.ExternalLinkHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class LinearControllerImpl(
    private val linear: VastLinearModel,
    private val renderer: LinearRenderer,
    private val externalLinkHandler: ExternalLinkHandler,
    private val vastAdConfig: VastAdConfig,
    private val tracker: LinearVastTracker = LinearVastTracker.from(linear.tracking),
    private val iconTracker: IconVastTracker = IconVastTracker.from(linear.icon),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : LinearController {

    /**
     * Updated only by onProgress, so every tracker call made by the other callbacks reports the
     * last position the renderer delivered.
     */
    override var playerPositionMillis: Int = 0
        private set
    /**
     * This flow has no replay, so events emitted before any collector subscribes are lost.
     */
    private val _event = MutableSharedFlow<VastLinearEvent>()
    override val event: Flow<VastLinearEvent> = _event

    /**
     * Lets a repeated click-through open the link again without tracking the click a second time.
     */
    private var clickTracked = false
    /**
     * Set by onSkip; while it is set, progress tracking and the Complete event are suppressed
     * until a Finished progress clears it.
     */
    private var isSkipped = false
    private val assetUri = linear.networkMediaResource
    private val _isPlaying = MutableStateFlow(false)
    override val isPlaying: StateFlow<Boolean> = _isPlaying

    init {
        // This runs during construction, so renderer callbacks can reach this object before show
        // is called.
        renderer.init(vastAdConfig, this)
    }

    /**
     * Launching on the scope lets the non-suspending callbacks emit events. Once destroy has
     * cancelled the scope, later events are no longer emitted.
     */
    private fun onEvent(event: VastLinearEvent) = scope.launch {
        _event.emit(event)
    }

    override fun destroy() {
        // Failures during teardown are swallowed. If renderer.destroy throws, the reset of
        // clickTracked below is skipped.
        runCatching {
            scope.cancel()
            renderer.destroy()

            clickTracked = false
        }
    }

    override fun onClickThrough(clickCoordinate: ClickCoordinate?) {
        // Without a click-through URL, a click does nothing: nothing is tracked, opened or
        // emitted.
        linear.clickThroughUrl?.let { url ->

            if (!clickTracked) {
                tracker.trackClick(
                    progressMillis = playerPositionMillis,
                    assetUri = assetUri,
                )

                clickTracked = true
            }

            externalLinkHandler.open(url)

            onEvent(VastLinearEvent.ClickThrough(clickCoordinate))
        }
    }

    override fun onDisplayed() {
        onEvent(VastLinearEvent.Displayed)
    }

    override fun onError(error: String) {
        onEvent(VastLinearEvent.Error(error))
    }

    override fun onIconClick() {
        // Unlike the main click-through, an icon click is tracked every time it happens.
        linear.icon?.clickThroughUrl?.let { url ->
            iconTracker.trackClick(
                progressMillis = playerPositionMillis,
                assetUri = assetUri,
            )

            externalLinkHandler.open(url)
        }
    }

    override fun onIconDisplayed() {
        iconTracker.trackView(
            progressMillis = playerPositionMillis,
            assetUri = assetUri,
        )
    }

    override fun onIsPlaying(isPlaying: Boolean) {
        // The new state is published before the resume or pause is tracked.
        _isPlaying.value = isPlaying
        if (isPlaying) {
            tracker.trackResume(
                progressMillis = playerPositionMillis,
                assetUri = assetUri,
            )
        } else {
            tracker.trackPause(
                progressMillis = playerPositionMillis,
                assetUri = assetUri,
            )
        }
    }

    override fun onMuteChange(mute: Boolean) {
        if (mute) {
            tracker.trackMute(
                progressMillis = playerPositionMillis,
                assetUri = assetUri,
            )
        } else {
            tracker.trackUnMute(
                progressMillis = playerPositionMillis,
                assetUri = assetUri,
            )
        }
    }

    override fun onPrivacyClick() {
        externalLinkHandler.open(vastAdConfig.privacyUrl)
    }

    override fun onProgress(progress: PlaybackProgress?) {
        // A finished playback reports its total duration as the current position.
        ((progress as? PlaybackProgress.Finished)?.let {
            // A Finished progress with a total of 30000 becomes the pair (30000, 30000). A
            // Position of 12500 out of 30000 becomes (12500, 30000). A null progress or any other
            // subtype returns early.
            it.totalDurationMillis.toInt().let { duration -> duration to duration }
        } ?: (progress as? PlaybackProgress.Position)?.let {
            it.currentPositionMillis.toInt() to it.totalDurationMillis.toInt()
        } ?: return).run {

            val (currentPositionMillis, totalDurationMillis) = this

            // The position is stored even after a skip, so later clicks and mute changes still
            // report where playback stands.
            playerPositionMillis = currentPositionMillis

            if (!isSkipped) {
                tracker.trackProgress(
                    assetUri = assetUri,
                    totalDurationMillis = totalDurationMillis,
                    currentPositionMillis = currentPositionMillis,
                )
            }

            if (progress is PlaybackProgress.Finished) {
                // A skipped ad ends without a Complete event. Clearing the flag lets a later
                // playback be tracked and completed normally.
                if (!isSkipped)
                    onEvent(VastLinearEvent.Complete)
                isSkipped = false
            }
        }
    }

    override fun onSkip() {
        // The flag is set first, so progress reports that arrive after the skip are no longer
        // tracked.
        isSkipped = true

        tracker.trackSkip(
            progressMillis = playerPositionMillis,
            assetUri = assetUri,
        )

        onEvent(VastLinearEvent.Skip)
    }

    override suspend fun show() {
        renderer.show(linear)
    }
}
