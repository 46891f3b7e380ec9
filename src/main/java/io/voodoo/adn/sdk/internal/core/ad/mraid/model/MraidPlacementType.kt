package io.voodoo.adn.sdk.internal.core.ad.mraid.model

/**
 * MRAID placement type; value is what mraid.getPlacementType() returns to the creative.
 */
internal enum class MraidPlacementType(val value: String) {
    /**
     * The value strings go to the creative verbatim.
     */
    Inline("inline"),
    Interstitial("interstitial")
}
