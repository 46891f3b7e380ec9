package io.voodoo.adn.sdk.internal.core.shared.ui

/** Function form of Int.dp, for top-level constants. */
internal fun getDp(value: Int): Int = value.dp
