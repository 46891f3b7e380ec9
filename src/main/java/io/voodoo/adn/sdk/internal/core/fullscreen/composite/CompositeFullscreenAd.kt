/*
 * Wraps a CompositeFullscreenAdControllerImpl built from the ad data. load runs the controller's
 * load under the caller's timeout and reports one outcome to the listener. show parks this ad in
 * CompositeAdActivity.pendingAd and starts that activity, which takes the ad and drives the
 * controller. destroy cancels any load in flight, destroys the controller and clears the parked
 * reference.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import android.app.Activity
import android.content.Intent
import io.voodoo.adn.sdk.internal.core.fullscreen.FullscreenAd
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration

/**
 * A composite ad (MRAID and static creatives) shown on CompositeAdActivity.
 */
internal class CompositeFullscreenAd(
    private val activity: Activity,
    data: FullscreenAdData,
    override var listener: FullscreenAd.Listener?,
) : FullscreenAd {

    internal val controller: CompositeFullscreenAdController = CompositeFullscreenAdControllerImpl(activity, data)

    /** Main, as loading builds the creatives' views. */
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun load(timeout: Duration) {
        scope.launch {
            // withTimeoutOrNull cancels a load that outlives the timeout and yields null, so the
            // listener then gets only onLoadTimeout.
            when (val result = withTimeoutOrNull(timeout) { controller.load() }) {
                null -> listener?.onLoadTimeout()
                is Result.Success -> listener?.onLoad()
                is Result.Failure -> listener?.onLoadError(result.error)
            }
        }
    }

    /**
     * The screen reports onShow, or onShowError when there is nothing loaded to show.
     */
    override fun show() {
        CompositeAdActivity.pendingAd = this
        activity.startActivity(Intent(activity, CompositeAdActivity::class.java))
    }

    override fun destroy() {
        scope.cancel()
        controller.destroy()
        // Cleared only while it still points at this ad, so another ad's pending show is left
        // alone.
        if (CompositeAdActivity.pendingAd === this) CompositeAdActivity.pendingAd = null
    }
}
