package io.voodoo.adn.sdk.internal.core.fullscreen.composite

/**
 * Clicks on the composite screen's own buttons.
 */
internal interface CompositeFullscreenAdInteractor {
    /** The skip or close button. */
    fun onCloseClick()
    /**
     * The privacy button.
     */
    fun onPrivacyClick()
}
