/*
 * Drives one companion end card between its renderer and whoever collects its events. load asks
 * the renderer to draw the companion within a time limit and stores the outcome in a state flow.
 * show suspends on that flow until the outcome is known, then either dismisses the ad or displays
 * the card. The card's close delay drops to zero if the video was clicked first. The renderer
 * calls back through the interactor methods for clicks, close and privacy, and each action becomes
 * a VastCompanionEvent launched on the controller's scope.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.companion

import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdConfig
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastCompanionModel
import io.voodoo.adn.sdk.internal.core.ad.vast.tracker.replaceVastMacros
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.services.ExternalLinkHandler
import io.voodoo.adn.sdk.internal.core.shared.services.trackUrls
import io.voodoo.adn.sdk.internal.core.shared.ui.secondToMillis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Binds itself to the renderer at construction. Events are emitted like the linear controller's:
 * no buffer, so events sent before anyone collects are dropped.
 */
internal class CompanionControllerImpl(
    private val companion: VastCompanionModel,
    private val renderer: CompanionRenderer,
    private val externalLinkHandler: ExternalLinkHandler,
    private val vastAdConfig: VastAdConfig,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : CompanionController, CompanionInteractor {

    /**
     * With no buffer, emit can suspend for a slow collector, so onEvent launches each emit and
     * callbacks such as onClick return at once.
     */
    private val _event = MutableSharedFlow<VastCompanionEvent>()
    override val event: Flow<VastCompanionEvent> = _event

    /**
     * Starts at LOADING and only load moves it to SUCCESS or FAIL, so load must run, or be
     * running, for show to return.
     */
    private val state = MutableStateFlow(RenderState.LOADING)
    /**
     * Set by onLinearClickThrough and read once inside show, so it only counts when the video was
     * clicked before show runs.
     */
    private var closeAtOnce = false
    private var clickTracked = false

    /**
     * Runs before any load, so the renderer already holds the config and this interactor when load
     * is called.
     */
    init {
        renderer.init(vastAdConfig, this)
    }

    private fun onEvent(event: VastCompanionEvent) = scope.launch {
        _event.emit(event)
    }

    /**
     * A load that never finishes (a web page that never reports) fails after LOAD_TIMEOUT_MILLIS.
     */
    override suspend fun load() {
        // withTimeoutOrNull cancels renderer.load and yields null once LOAD_TIMEOUT_MILLIS passes;
        // that null becomes a failure carrying companionLoadTimeout.
        val result = withTimeoutOrNull(LOAD_TIMEOUT_MILLIS) { renderer.load(companion) }
            ?: Result.Failure("companionLoadTimeout")
        // Every failure, the timeout included, is reported as an Error event with its message.
        if (result is Result.Failure) onEvent(VastCompanionEvent.Error(result.error))
        state.value = if (result is Result.Success) RenderState.SUCCESS else RenderState.FAIL
    }

    override fun renderingState(): RenderState = state.value

    override suspend fun show() {
        // first suspends until load has stored SUCCESS or FAIL; a card that failed dismisses the
        // ad without being shown.
        if (state.first { it != RenderState.LOADING } == RenderState.FAIL) {
            onEvent(VastCompanionEvent.Dismiss)
            return
        }
        // After a click on the video the close button is usable immediately; otherwise it waits
        // the configured close delay, converted to milliseconds.
        renderer.show(if (closeAtOnce) 0L else vastAdConfig.closeDelaySeconds.secondToMillis())
        // The creativeView beacons are sent on each successful show, with only the macros that
        // need no playback value filled in.
        trackUrls(companion.creativeViewTracking.map { it.replaceVastMacros() })
        onEvent(VastCompanionEvent.Displayed)
    }

    override fun onLinearClickThrough() {
        closeAtOnce = true
    }

    /** The click beacons go once; every click opens the page and reports the click. */
    override fun onClick(url: String?) {
        // An HTML navigation URL wins over the model's clickThroughUrl; with neither, the click is
        // ignored and nothing is tracked or emitted.
        val target = url ?: companion.clickThroughUrl ?: return
        if (!clickTracked) {
            trackUrls(companion.clickTracking.map { it.replaceVastMacros() })
            clickTracked = true
        }
        externalLinkHandler.open(target)
        onEvent(VastCompanionEvent.ClickThrough)
    }

    override fun onClose() {
        onEvent(VastCompanionEvent.Dismiss)
    }

    override fun onPrivacyClick() {
        externalLinkHandler.open(vastAdConfig.privacyUrl)
    }

    /**
     * runCatching swallows any exception from cancelling or destroying; once the scope is
     * cancelled no further events are emitted.
     */
    override fun destroy() {
        runCatching {
            scope.cancel()
            renderer.destroy()
        }
    }

    private companion object {
        const val LOAD_TIMEOUT_MILLIS = 10_000L
    }
}
