/*
 * Drives a fullscreen ad built from a sequence of creatives. load parses the ad markup off the
 * main thread, builds one controller per creative, waits for the main creative to load and then
 * starts the secondary ones in the background. attachRender must run before show, because
 * showCreative fails while no renderer is set. show displays the creative at the current index and
 * tracks the impression, and each close either moves on to the next creative or dismisses the ad.
 * Events go out through a shared flow from coroutines on the main-thread scope, which destroy
 * cancels.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import android.content.Context

import io.voodoo.adn.sdk.internal.core.ad.composite.helpers.CompositeAdParser
import io.voodoo.adn.sdk.internal.core.ad.composite.render.CompositeAdCreativeControllerList
import io.voodoo.adn.sdk.internal.core.ad.composite.render.CompositeAdCreativeInteractor
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdConfig
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdModel
import io.voodoo.adn.sdk.internal.core.ad.composite.tracker.CompositeAdTracker
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.services.ExternalLinkHandler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CompositeFullscreenAdControllerImpl(
    private val context: Context,
    private val data: FullscreenAdData,
    private val externalLinkHandler: ExternalLinkHandler = ExternalLinkHandler(context),
    private val parser: CompositeAdParser = CompositeAdParser(),
    private val tracker: CompositeAdTracker = CompositeAdTracker(),
    private val creativeControllers: CompositeAdCreativeControllerList = CompositeAdCreativeControllerList(),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : CompositeFullscreenAdController, CompositeAdCreativeInteractor, CompositeFullscreenAdInteractor {

    /**
     * Has no replay or buffer, so an event emitted while nothing is collecting is dropped.
     */
    private val _event = MutableSharedFlow<CompositeFullscreenAdEvent>()
    override val event: Flow<CompositeFullscreenAdEvent> = _event

    private var ad: CompositeAdModel? = null
    private var render: CompositeFullscreenAdRenderer? = null

    /**
     * Index of the creative on screen; it advances only after the next creative is shown
     * successfully.
     */
    private var currentCreativeIndex: Int = 0
    /**
     * Set only when the tracker reports success, so a failed impression is tried again on a later
     * show.
     */
    private var impressionTracked = false
    private var clickTracked = false

    override fun adOrientation(): Int? = data.adOrientation?.value

    override fun attachRender(
        adRender: CompositeFullscreenAdRenderer,
    ) {
        adRender.init(
            config = CompositeAdConfig.from(data),
            controller = this,
        )
        render = adRender
    }

    /**
     * False while no main creative exists or its rendering state is anything other than SUCCESS.
     */
    override fun canShow(): Boolean =
        creativeControllers.mainCreative()?.renderingState() == RenderState.SUCCESS

    override fun destroy() {
        // The scope is cancelled first, so pending attach, show and emit coroutines never run
        // against released creatives; any exception during teardown is swallowed.
        runCatching {
            scope.cancel()

            ad = null
            currentCreativeIndex = 0

            creativeControllers.destroy()

            render?.destroy()
        }
    }

    /**
     * Parsing runs on Dispatchers.IO, and any parser failure is reported only as "ParsingError".
     */
    override suspend fun load(): Result<Unit, String> =
        when (val result = withContext(Dispatchers.IO) { parser.invoke(data.adm) }) {
            is Result.Failure -> Result.Failure("ParsingError")
            is Result.Success -> loadAdCreatives(result.value)
        }

    private suspend fun loadAdCreatives(compositeAd: CompositeAdModel): Result<Unit, String> {
        ad = compositeAd
        creativeControllers.build(
            context = context,
            ad = compositeAd,
            interactor = this,
        )
        // The result is that of the main creative alone; when there is no main creative, the
        // result is "NoCreativeError".
        val result = creativeControllers.mainCreative()?.load()
            ?: return Result.Failure("NoCreativeError")

        // Secondary creatives start loading only after the main one succeeds, and their outcome
        // does not affect this result.
        if (result is Result.Success) {
            creativeControllers.secondaryCreatives().forEach { it.loadAsync() }
        }

        return result
    }

    override fun onCloseClick() = onCreativeClose()

    override fun onCreativeClick(assetType: AssetType) = onAdClicked(assetType)

    override fun onCreativeClose() {
        // With index 0 and a creative at 1, the index becomes 1 and AdTransition is emitted; with
        // no creative at 1, or no renderer, Dismiss is emitted instead.
        when (val result = showCreative(currentCreativeIndex + 1)) {
            is ShowResult.Success -> {
                currentCreativeIndex++
                onEvent(CompositeFullscreenAdEvent.AdTransition(result.renderState))
            }

            else -> {
                onEvent(CompositeFullscreenAdEvent.Dismiss)
            }
        }
    }

    override fun onPrivacyClick() = externalLinkHandler.open(data.privacyUrl)

    override suspend fun show() {
        val result = showCreative(currentCreativeIndex)

        // Success is returned before the launched attach and show run, so the impression may be
        // tracked before the creative is on screen.
        if (result is ShowResult.Success) {
            onAdShown()
        }
    }

    private fun onAdClicked(assetType: AssetType) {
        ad
            ?.creativeAt(currentCreativeIndex)
            ?.let {
                if (!clickTracked) {
                    // Holds the tracker's result, so clicks keep retrying the click trackers until
                    // one call succeeds.
                    clickTracked = tracker.track(it.clickTrackers)
                }

                render?.forceClickSizeRatioAfterClick()

                onEvent(CompositeFullscreenAdEvent.ClickThrough(assetType))

                // The click-through URL opens on every click, even after tracking has stopped.
                externalLinkHandler.open(it.clickThroughUrl)
            }
    }

    private fun onAdShown() {
        ad?.impressionTracking?.let {
            if (!impressionTracked && tracker.track(it)) {
                impressionTracked = true

                onEvent(CompositeFullscreenAdEvent.Impression)
            }
        }
    }

    private fun onEvent(event: CompositeFullscreenAdEvent) =
        scope.launch { _event.emit(event) }

    private fun showCreative(index: Int): ShowResult {
        val nextCreative = creativeControllers.getAt(index)
        // Copied to a local so the null check below stays valid inside the launched coroutine.
        val render = render

        return when {
            nextCreative == null || render == null -> ShowResult.Failed

            else -> {
                scope.launch {
                    render.attachCreative(nextCreative.adView(), index)

                    nextCreative.show()

                    // The previous creative is released once the new one is on screen
                    creativeControllers.previous(index)?.destroy()
                }

                // The rendering state is read now, before the launched coroutine has shown the
                // creative.
                ShowResult.Success(nextCreative.renderingState())
            }
        }
    }

    /**
     * Lets callers tell a successful show, with its render state, from a missing creative or
     * renderer.
     */
    private sealed class ShowResult {
        data object Failed : ShowResult()

        data class Success(val renderState: RenderState) : ShowResult()
    }
}
