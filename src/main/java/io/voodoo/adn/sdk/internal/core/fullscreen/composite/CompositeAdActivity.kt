package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import io.voodoo.adn.R
import kotlinx.coroutines.launch

/**
 * The composite ad's screen: shows the ad handed over by CompositeFullscreenAd.show() and passes its
 * events on to the ad's listener.
 */
internal class CompositeAdActivity : AppCompatActivity() {

    private var ad: CompositeFullscreenAd? = null
    private var dismissed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read and cleared in one step, so each hand-over serves one screen only; any later
        // onCreate finds null.
        val ad = pendingAd.also { pendingAd = null }
        // Nothing handed over, or a controller that can't show: report onShowError and close
        // before any layout is set.
        if (ad == null || !ad.controller.canShow()) {
            ad?.listener?.onShowError()
            finish()
            return
        }
        this.ad = ad
        val controller = ad.controller
        controller.adOrientation()?.let { requestedOrientation = it }
        setContentView(R.layout.adn__activity_compositead)
        val renderer = findViewById<CompositeFullscreenAdRendererImpl>(R.id.adn__compositeAdRender)
        // Renderer is attached and given the lifecycle before either coroutine below starts.
        controller.attachRender(renderer)
        renderer.registerLifeCycle(lifecycle)

        // Collecting starts at once (Main.immediate), before show emits anything.
        lifecycleScope.launch { controller.event.collect(::onEvent) }
        // onShow is reported only once show() returns; if the scope is cancelled before that, it
        // never is.
        lifecycleScope.launch {
            controller.show()
            ad.listener?.onShow()
        }
    }

    private fun onEvent(event: CompositeFullscreenAdEvent) {
        val listener = ad?.listener
        when (event) {
            CompositeFullscreenAdEvent.Impression -> listener?.onImpression()
            is CompositeFullscreenAdEvent.ClickThrough -> listener?.onClick(event.assetType)
            // Transitions follow a skip/close click or the creative's own close, never a timer.
            is CompositeFullscreenAdEvent.AdTransition -> listener?.onAdTransition(false, event.renderState)
            // Dismiss can arrive twice, from the controller and from onDestroy; the flag keeps
            // onHide and finish to once.
            CompositeFullscreenAdEvent.Dismiss -> if (!dismissed) {
                dismissed = true
                listener?.onHide()
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Ending any other way than the close (Back) closes the ad all the same.
        if (isFinishing) onEvent(CompositeFullscreenAdEvent.Dismiss)
        super.onDestroy()
    }

    internal companion object {
        /** The ad show() hands to the screen it starts; taken once by onCreate. */
        var pendingAd: CompositeFullscreenAd? = null
    }
}
