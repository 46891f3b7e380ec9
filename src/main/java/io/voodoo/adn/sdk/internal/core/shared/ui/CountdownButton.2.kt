package io.voodoo.adn.sdk.internal.core.shared.ui

internal const val CLICKABLE_MARGIN_PERCENT = .1F
/**
 * Truncating division: 1999 gives 1.
 */
fun Long.millisToSecond(): Long = this / 1000

/**
 * Long multiply keeps large second counts from overflowing Int.
 */
fun Int.secondToMillis(): Long = this * 1000L
