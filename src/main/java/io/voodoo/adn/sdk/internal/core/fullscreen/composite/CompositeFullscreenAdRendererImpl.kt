/*
 * Hosts one ad creative at a time inside a full-screen ConstraintLayout, with a countdown dismiss
 * button and a privacy button drawn over it. Callers first call init, which stores the config and
 * interactor, sets the background colour and shows the privacy button. Each later attachCreative
 * call swaps the content view and sets the dismiss button up for that creative's index. Clicks on
 * either button are passed to the interactor, and destroy cancels the scope, hides the view and
 * empties the content frame.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdConfig
import io.voodoo.adn.sdk.internal.core.shared.constants.AdViewTags
import io.voodoo.adn.sdk.internal.core.shared.ui.CountdownButton
import io.voodoo.adn.sdk.internal.core.shared.ui.CountdownButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButton
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.ui.alignChild
import io.voodoo.adn.sdk.internal.core.shared.ui.detachFromParent
import io.voodoo.adn.sdk.internal.core.shared.ui.secondToMillis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

internal class CompositeFullscreenAdRendererImpl @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), CompositeFullscreenAdRenderer {

    // Coroutine
    private val scope = CoroutineScope(Dispatchers.Main)

    // Index of the currently attached creative
    private var index: Int = 0

    // View
    private val dismissButton: CountdownButton
    private val container: FrameLayout

    // Info
    private var config: CompositeAdConfig? = null
    private val infoButton: GenericIconButton

    // Interactor
    private var interactor: CompositeFullscreenAdInteractor? = null

    init {
        inflate(context, R.layout.adn__view_composite_ad_renderer, this)
        tag = AdViewTags.CREATIVE_CLICK_THROUGH_TAG

        // Clicks reach the interactor only after init has set it; until then onClose does nothing.
        dismissButton = findViewById<CountdownButtonImpl>(R.id.adn__compositeAdCloseButton).apply {
            this.setOnClick {
                onClose()
            }
        }

        container = findViewById(R.id.adn__compositeAdContentLayout)

        infoButton = findViewById<GenericIconButtonImpl>(R.id.adn__compositeAdPrivacyButton).apply {
            this.setOnClick {
                interactor?.onPrivacyClick()
            }
        }
    }

    /**
     * Gives the view a new id and removes it from any current parent before adding it, because
     * Android refuses to add a view that already has a parent.
     */
    private fun attachContentView(view: View) {
        with(view) {
            id = ViewCompat.generateViewId()
            detachFromParent()
        }

        // Clearing the frame first means only one creative is ever shown in it.
        container.removeAllViews()
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun detachContentView() {
        container.removeAllViews()
    }

    private fun onClose() {
        interactor?.onCloseClick()
    }

    // Main creative shows the skip button, secondary creative shows the close button
    private fun renderCloseButton(adIndex: Int) {
        // Indexes above 1 keep whatever the button was last set to, and nothing is set if init has
        // not stored a config yet.
        if (adIndex > SECONDARY_CREATIVE_INDEX) return
        val config = config ?: return

        // For example, index 0 uses the skip button style with skipDelaySeconds, and index 1 uses
        // the close button style with closeDelaySeconds.
        val (buttonConfig, delay, tag) = if (adIndex == MAIN_CREATIVE_INDEX) {
            Triple(config.render.skipButton, config.skipDelaySeconds, AdViewTags.SKIP_BUTTON_TAG)
        } else {
            Triple(config.render.closeButton, config.closeDelaySeconds, AdViewTags.CLOSE_BUTTON_TAG)
        }
        dismissButton.setCountdown(delay.secondToMillis(), buttonConfig.mode)
        dismissButton.setVisible(true)
        dismissButton.setTag(tag)

        // The button is placed according to its config before it is drawn.
        this@CompositeFullscreenAdRendererImpl.alignChild(dismissButton, buttonConfig)
        dismissButton.render(buttonConfig)
    }

    private fun renderInfoButton(adConfig: CompositeAdConfig) {
        val buttonConfig = adConfig.render.privacyButton
        infoButton.setVisible(true)
        this.alignChild(infoButton, buttonConfig)
        infoButton.render(buttonConfig)
    }

    // Public API

    override fun attachCreative(adView: View, adIndex: Int) {
        visibility = VISIBLE
        this.index = adIndex
        attachContentView(adView)
        renderCloseButton(adIndex)
        // The countdown starts only after renderCloseButton has set it, so for indexes above 1 it
        // uses the delay set for an earlier creative.
        dismissButton.startCountdown()
    }

    /**
     * The creative view is only removed from the frame here, not destroyed.
     */
    override fun destroy() {
        scope.cancel()
        visibility = GONE
        detachContentView()
    }

    override fun forceClickSizeRatioAfterClick() {
        dismissButton.setClickSizeRatioAfterClick()
    }


    /**
     * Must be called before attachCreative, because without a stored config no dismiss button is
     * set up.
     */
    override fun init(adConfig: CompositeAdConfig, adInteractor: CompositeFullscreenAdInteractor) {
        this.interactor = adInteractor
        this.config = adConfig
        setBackgroundColor(adConfig.render.backgroundColor)
        renderInfoButton(adConfig)
    }

    override fun registerLifeCycle(lifecycle: Lifecycle) {
        dismissButton.registerLifeCycle(lifecycle)
    }

    /**
     * Index 0 shows the skip button and index 1 shows the close button.
     */
    private companion object {
        const val MAIN_CREATIVE_INDEX = 0
        const val SECONDARY_CREATIVE_INDEX = 1
    }

}
