package io.voodoo.adn.sdk.internal.core.ad.mraid.model

/**
 * MRAID view state; value is what mraid.getState() returns to the creative.
 */
internal enum class MraidViewState(val value: String) {
    /**
     * Sent to the creative verbatim through _setState.
     */
    Loading("loading"),
    Default("default"),
    Expanded("expanded"),
    Resized("resized"),
    Hidden("hidden")
}
