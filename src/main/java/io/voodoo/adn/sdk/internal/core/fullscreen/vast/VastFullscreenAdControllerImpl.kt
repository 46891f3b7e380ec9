/*
 * Coordinates a fullscreen VAST ad made of a linear video and an optional companion, merging their
 * separate event streams into one stream of fullscreen events. Collectors started in init send
 * linear and companion events to shared handlers, which track impressions, errors and closes and
 * then emit through a shared flow. show() starts the linear part and then loads the companion.
 * Completion, skip or a linear error moves to the companion once, or dismisses when no companion
 * can render. Boolean flags guard each one-time step, and destroy() cancels the scope and clears
 * them.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.vast

import io.voodoo.adn.sdk.internal.core.ad.vast.model.VastError
import io.voodoo.adn.sdk.internal.core.ad.vast.render.companion.CompanionController
import io.voodoo.adn.sdk.internal.core.ad.vast.render.companion.VastCompanionEvent
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.LinearController
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.VastLinearEvent
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdConfig
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdModel
import io.voodoo.adn.sdk.internal.core.ad.vast.tracker.VastAdTracker
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The ad model is used only to build the default tracker. The default scope runs on the main
 * dispatcher, and every launch here, including event emission, uses it.
 */
internal class VastFullscreenAdControllerImpl(
    ad: VastAdModel,
    private val linearController: LinearController,
    private val companionController: CompanionController?,
    private val vastAdConfig: VastAdConfig,
    internal val tracker: VastAdTracker = VastAdTracker.from(ad),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : VastFullscreenAdController {
    /**
     * Set on the first showCompanion call, so a later complete, skip or error cannot show the
     * companion or dismiss a second time.
     */
    private var companionShown = false
    /**
     * Both linear and companion Displayed events call onImpression, and this flag limits the
     * Impression event to one.
     */
    private var impressionTracked = false
    /**
     * Lets onComplete show the companion even when forceSkip is set.
     */
    private var linearClicked = false
    private var linearShown = false
    /**
     * With no replay or extra buffer, emit waits until current collectors take each value, and
     * values emitted with no collector are dropped.
     */
    private val _event = MutableSharedFlow<VastFullscreenAdEvent>()
    override val event: Flow<VastFullscreenAdEvent> = _event

    init {
        scope.launch {
            linearController.event.collect { linearEvent ->
                when (linearEvent) {
                    is VastLinearEvent.ClickThrough -> onLinearClickThrough(linearEvent.clickCoordinate)
                    is VastLinearEvent.Error -> {
                        // A linear error is tracked, reported, and then still moves to the
                        // companion as an automatic transition.
                        tracker.trackError(VastError.VastLinearError)
                        onEvent(VastFullscreenAdEvent.Error(AssetType.VAST_MAIN, linearEvent.message))
                        showCompanion(true)
                    }

                    VastLinearEvent.Complete -> onComplete()
                    VastLinearEvent.Displayed -> onImpression()
                    // A skip moves to the companion as a user-driven transition, with
                    // autoTransition false.
                    VastLinearEvent.Skip -> {
                        onEvent(VastFullscreenAdEvent.Skip)
                        showCompanion(false)
                    }
                }
            }
        }

        companionController?.let { controller ->
            scope.launch {
                controller.event.collect {
                    when (it) {
                        is VastCompanionEvent.ClickThrough -> onEvent(
                            VastFullscreenAdEvent.ClickThrough(
                                AssetType.VAST_COMPANION
                            )
                        )

                        is VastCompanionEvent.Error -> {
                            tracker.trackError(VastError.VastCompanionError)
                            onEvent(
                                VastFullscreenAdEvent.Error(
                                    AssetType.VAST_COMPANION,
                                    it.message
                                )
                            )
                        }

                        // The close is tracked before Dismiss is emitted. onDismiss is not called
                        // here, so the companion is not destroyed on this path.
                        VastCompanionEvent.Dismiss -> {
                            tracker.trackClose()
                            onEvent(VastFullscreenAdEvent.Dismiss)
                        }

                        VastCompanionEvent.Displayed -> onImpression()
                    }
                }
            }
        }
    }

    internal suspend fun onComplete() {
        onEvent(VastFullscreenAdEvent.Complete)
        // With forceSkip off, completion always moves to the companion. With it on, it moves only
        // if the linear was clicked: forceSkip true with no click leaves the companion hidden and
        // emits no AdTransition.
        if (!vastAdConfig.forceSkip || linearClicked) {
            showCompanion(true)
        }
    }

    private fun onDismiss() {
        companionController?.destroy()
        onEvent(VastFullscreenAdEvent.Dismiss)
    }

    /**
     * Emission runs in its own coroutine, so callers get a Job back at once instead of waiting for
     * collectors.
     */
    internal fun onEvent(event: VastFullscreenAdEvent): Job = scope.launch {
        _event.emit(event)
    }

    internal fun onImpression() {
        // The flag is set only when trackImpression returns true, so a false result lets a later
        // Displayed event try again.
        if (!impressionTracked && tracker.trackImpression()) {
            impressionTracked = true
            onEvent(VastFullscreenAdEvent.Impression)
        }
    }

    internal fun onLinearClickThrough(clickCoordinate: ClickCoordinate?) {
        linearClicked = true
        onEvent(VastFullscreenAdEvent.ClickThrough(AssetType.VAST_MAIN, clickCoordinate))
        companionController?.onLinearClickThrough()
    }

    internal suspend fun showCompanion(autoTransition: Boolean) {
        if (companionShown) {
            return
        }
        companionShown = true
        // A null state means there is no companion: it dismisses and emits no AdTransition. A
        // non-FAIL state shows the companion and then destroys the linear. FAIL dismisses but
        // still emits AdTransition carrying FAIL.
        val state = companionController?.renderingState()
        if (state != null && state != RenderState.FAIL) {
            scope.launch {
                companionController?.show()
                linearController.destroy()
            }
        } else {
            scope.launch {
                onDismiss()
            }
        }
        state?.let {
            onEvent(
                VastFullscreenAdEvent.AdTransition(
                    autoTransition,
                    state
                )
            )
        }
    }

    private suspend fun showLinear() {
        if (linearShown) {
            return
        }
        linearShown = true
        // Companion loading starts only after the linear show call returns, in the same coroutine.
        scope.launch {
            linearController.show()
            companionController?.load()
        }
    }

    override fun destroy() {
        // Cancelling first stops the collectors and pending emissions before both controllers are
        // destroyed.
        scope.cancel()
        linearController.destroy()
        companionController?.destroy()
        linearShown = false
        companionShown = false
        linearClicked = false
        impressionTracked = false
    }

    /**
     * Delegates to showLinear, which acts once until destroy() clears its flag.
     */
    override suspend fun show() {
        showLinear()
    }
}
