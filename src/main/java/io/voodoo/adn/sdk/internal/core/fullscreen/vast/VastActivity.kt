/*
 * Builds the VAST playback screen from the entry it takes out of VastAdHolder. It wires the linear
 * controller, and the companion controller when the ad has one, to their renderers, starts
 * collecting the controller's events and then launches show. onEvent maps each event to one
 * listener call. Dismiss is guarded by the dismissed flag, so onHide and finish happen once
 * whether Dismiss comes from the controller or from onDestroy. A setup failure sends onShowError
 * instead and marks the screen dismissed.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.vast

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.ad.vast.render.companion.CompanionControllerImpl
import io.voodoo.adn.sdk.internal.core.ad.vast.render.companion.CompanionRendererImpl
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.LinearControllerImpl
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.LinearRendererImpl
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdConfig
import io.voodoo.adn.sdk.internal.core.fullscreen.FullscreenAd
import io.voodoo.adn.sdk.internal.core.shared.services.ExternalLinkHandler
import io.voodoo.adn.sdk.internal.logger.AdnLogger
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * The VAST screen: the video, then the companion, driven by VastFullscreenAdControllerImpl whose
 * events go to the ad's listener. The ad comes from VastAdHolder under the id the Intent carries;
 * without one the screen closes at once.
 */
internal class VastActivity : AppCompatActivity() {

    private var controller: VastFullscreenAdController? = null
    private var listener: FullscreenAd.Listener? = null
    private var dismissed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // take removes the entry, so a recreated activity with the same Intent finds nothing and
        // finishes. 0 is the default for a missing extra, and put's ids start at 1. On this path
        // listener is still null, so no callback is sent.
        val entry = VastAdHolder.take(intent.getIntExtra(EXTRA_AD_ID, 0)) ?: return finish()
        listener = entry.listener
        try {
            entry.data.adOrientation?.let { requestedOrientation = it.value }
            setContentView(R.layout.adn__activity_vast)
            val config = VastAdConfig.from(entry.data)
            val links = ExternalLinkHandler(this)
            // The buttons' countdowns need the lifecycle before the controllers configure them.
            val linearRenderer = findViewById<LinearRendererImpl>(R.id.adn__linearRenderer).apply { registerLifeCycle(lifecycle) }
            val companionRenderer = findViewById<CompanionRendererImpl>(R.id.adn__companionRenderer).apply { registerLifeCycle(lifecycle) }
            val controller = VastFullscreenAdControllerImpl(
                ad = entry.ad,
                linearController = LinearControllerImpl(entry.ad.linear, linearRenderer, links, config),
                companionController = entry.ad.companion?.let { CompanionControllerImpl(it, companionRenderer, links, config) },
                vastAdConfig = config,
            )
            this.controller = controller
            // Collecting starts before show, since the controller drops events nobody collects.
            lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) { controller.event.collect { onEvent(it) } }
            lifecycleScope.launch { controller.show() }
        } catch (e: Exception) {
            AdnLogger.e(TAG, e)
            listener?.onShowError()
            // Set so the onDestroy that follows finish sends no onHide for an ad that never
            // showed.
            dismissed = true
            return finish()
        }
        // Sent as soon as setup has succeeded, whatever show goes on to do.
        listener?.onShow()
    }

    private fun onEvent(event: VastFullscreenAdEvent) {
        when (event) {
            VastFullscreenAdEvent.Impression -> listener?.onImpression()
            is VastFullscreenAdEvent.ClickThrough -> listener?.onClick(event.assetType, event.clickCoordinate)
            is VastFullscreenAdEvent.AdTransition -> listener?.onAdTransition(event.autoTransition, event.renderState)
            VastFullscreenAdEvent.Complete -> listener?.onAdRewarded()
            is VastFullscreenAdEvent.Error -> listener?.onShowAssetError(event.assetType, event.message)
            // Skip has no callback of its own; the transition it leads to arrives as AdTransition
            // with autoTransition false.
            VastFullscreenAdEvent.Skip -> Unit
            VastFullscreenAdEvent.Dismiss -> if (!dismissed) {
                dismissed = true
                listener?.onHide()
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Ending any other way than the close (Back) closes the ad all the same.
        if (isFinishing) onEvent(VastFullscreenAdEvent.Dismiss)
        // Destroyed after the final Dismiss has been handled. It is null when onCreate returned
        // before building the controller.
        controller?.destroy()
        controller = null
        super.onDestroy()
    }

    companion object {
        /**
         * The key under which VastFullscreenAd.show puts the holder id.
         */
        const val EXTRA_AD_ID = "io.voodoo.adn.vast.AD_ID"
        private const val TAG = "VastActivity"
    }
}
