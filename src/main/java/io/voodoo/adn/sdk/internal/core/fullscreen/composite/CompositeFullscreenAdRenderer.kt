package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import android.view.View
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdConfig
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.utils.LifecycleAware

/**
 * The composite screen's view: the current creative with the skip/close and privacy buttons.
 */
internal interface CompositeFullscreenAdRenderer : Destroyable, LifecycleAware {
    /**
     * The interactor passed here receives the clicks on the skip/close and privacy buttons.
     */
    fun init(config: CompositeAdConfig, controller: CompositeFullscreenAdInteractor)
    fun attachCreative(adView: View, adIndex: Int)
    fun forceClickSizeRatioAfterClick()
}
