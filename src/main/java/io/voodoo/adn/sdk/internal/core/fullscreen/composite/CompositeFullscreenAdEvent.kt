package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState

/**
 * Events the composite controller emits; the screen turns each into one listener call.
 */
internal sealed class CompositeFullscreenAdEvent {
    object Impression : CompositeFullscreenAdEvent()
    data class ClickThrough(val assetType: AssetType) : CompositeFullscreenAdEvent()
    /** The next creative was put on screen, in the render state it had then. */
    data class AdTransition(val renderState: RenderState) : CompositeFullscreenAdEvent()
    /**
     * Reported once through onHide however often it arrives.
     */
    object Dismiss : CompositeFullscreenAdEvent()
}
