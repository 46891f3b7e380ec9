package io.voodoo.adn.sdk.internal.core.ad.mraid.render

/**
 * ClickThrough: the creative called mraid.open; Dismiss: it closed from the default state;
 * Impression: it was shown.
 */
internal enum class MraidAdControllerEvent { ClickThrough, Dismiss, Impression }
