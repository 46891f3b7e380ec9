/*
 * Events VastActivity receives from its controller; onEvent turns each one into a listener call,
 * except Skip.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.vast

import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState

internal sealed class VastFullscreenAdEvent {
    object Impression : VastFullscreenAdEvent()
    /**
     * clickCoordinate is null unless the emitter supplies one.
     */
    data class ClickThrough(val assetType: AssetType, val clickCoordinate: ClickCoordinate? = null) : VastFullscreenAdEvent()
    /** The move from the video to the companion, automatic unless the user skipped. */
    data class AdTransition(val autoTransition: Boolean, val renderState: RenderState) : VastFullscreenAdEvent()
    object Complete : VastFullscreenAdEvent()
    /**
     * message may be null and is passed on to onShowAssetError as it is.
     */
    data class Error(val assetType: AssetType, val message: String?) : VastFullscreenAdEvent()
    object Skip : VastFullscreenAdEvent()
    object Dismiss : VastFullscreenAdEvent()
}
