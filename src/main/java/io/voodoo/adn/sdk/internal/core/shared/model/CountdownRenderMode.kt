package io.voodoo.adn.sdk.internal.core.shared.model

/**
 * Render mode of a countdown button.
 */
@Suppress("ktlint")
enum class CountdownRenderMode(val timeInterval: Long) { PROGRESS_ICON(200L), TEXT_ICON(1000L), INVISIBLE_ICON(1000L), NO_COUNT_DOWN(1000L) }
