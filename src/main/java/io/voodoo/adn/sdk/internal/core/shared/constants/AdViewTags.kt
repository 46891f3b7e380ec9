/*
 * Gathers the string tags for click-through areas, the skip and close buttons and companion
 * content in one object, so callers share identical compile-time values.
 */
package io.voodoo.adn.sdk.internal.core.shared.constants

internal object AdViewTags {
    @Suppress("ktlint")
    const val LINEAR_CLICK_THROUGH_TAG = "AdLinearClickThrough"
    @Suppress("ktlint")
    const val CREATIVE_CLICK_THROUGH_TAG = "AdCreativeClickThrough"
    const val SKIP_BUTTON_TAG = "AdSkip"
    const val CLOSE_BUTTON_TAG = "AdClose"
    const val COMPANION_IMAGE_TAG = "AdCompanionImage"
    const val COMPANION_PLAYABLE_TAG = "AdCompanionPlayable"
}
