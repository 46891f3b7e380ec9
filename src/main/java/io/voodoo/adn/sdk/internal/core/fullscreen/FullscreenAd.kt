/*
 * Declares the contract for a fullscreen ad that callers load and then show, and that is released
 * through Destroyable. Progress and user events, from load outcome to clicks, transitions,
 * impressions and rewards, are reported through the nested Listener.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen

import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import kotlin.time.Duration

internal interface FullscreenAd: Destroyable {
    /**
     * With the infinite default, load has no deadline unless the caller passes a finite timeout.
     */
    fun load(timeout: Duration = Duration.INFINITE)
    fun show()

    interface Listener {
        fun onLoad()
        fun onLoadTimeout()
        fun onLoadError(message: String? = null)
        fun onShow()
        fun onShowError()
        fun onShowAssetError(assetType: AssetType, message: String? = null)
        fun onHide()
        fun onClick(assetType: AssetType,  clickCoordinate: ClickCoordinate? = null)
        fun onAdTransition(autoTransition: Boolean, assetRenderState: RenderState)
        fun onImpression()
        fun onAdRewarded()
    }

    /**
     * The listener is mutable, so callbacks may be redirected or cleared after construction.
     */
    var listener : Listener?
}
