package io.voodoo.adn.sdk.internal.core.ad.vast.render.linear

import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate

internal sealed class VastLinearEvent {
    /** clickCoordinate is null when the touch point could not be read. */
    data class ClickThrough(val clickCoordinate: ClickCoordinate?) : VastLinearEvent()
    /**
     * Carries a text message, not a VastError code.
     */
    data class Error(val message: String) : VastLinearEvent()
    object Complete : VastLinearEvent()
    object Displayed : VastLinearEvent()
    object Skip : VastLinearEvent()
}
