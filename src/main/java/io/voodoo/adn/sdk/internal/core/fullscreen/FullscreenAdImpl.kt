/*
 * Delegates to an inner fullscreen ad that is chosen by the data's creative type, either VAST or
 * composite. Each load runs on a main-dispatcher coroutine that discards any earlier inner ad,
 * builds a fresh one and loads it. Calls to show are forwarded to whichever inner ad exists and do
 * nothing until a load body has run. Calls to destroy cancel the scope and release the inner ad.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen

import android.app.Activity
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeFullscreenAd
import io.voodoo.adn.sdk.internal.core.fullscreen.vast.VastFullscreenAd
import io.voodoo.adn.sdk.internal.core.shared.model.AdType
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.time.Duration

internal class FullscreenAdImpl(
    private val activity: Activity,
    private val data: FullscreenAdData,
    override var listener: FullscreenAd.Listener?,
) : FullscreenAd {

    private var fullscreenAd: FullscreenAd? = null
    private val scope = CoroutineScope(Dispatchers.Main)

    private fun prepareAd() {
        when (data.creativeType) {
            AdType.VAST -> {
                fullscreenAd = VastFullscreenAd(activity, data, listener)
            }

            AdType.COMPOSITE -> {
                fullscreenAd = CompositeFullscreenAd(activity, data, listener)
            }
        }
    }

    override fun destroy() {
        // Cancelling first keeps a queued load coroutine from building a new inner ad after
        // destroy.
        scope.cancel()
        fullscreenAd?.destroy()
    }

    override fun load(timeout: Duration) {
        scope.launch {
            // Each load releases the previous inner ad before replacing it.
            fullscreenAd?.destroy()
            // The listener current at this point is handed over, so reassigning listener takes
            // effect only on the next load.
            prepareAd()
            fullscreenAd?.load(timeout)
        }
    }

    override fun show() {
        fullscreenAd?.show()
    }
}
