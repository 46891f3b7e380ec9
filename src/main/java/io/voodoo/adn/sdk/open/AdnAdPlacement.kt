/*
 * Names the two fullscreen ad kinds, each with a display string.
 */
package io.voodoo.adn.sdk.open

public enum class AdnAdPlacement(public val value: String) {
    INTERSTITIAL("Fullscreen"),
    REWARDED("Rewarded Video"),
}
