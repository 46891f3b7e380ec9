/*
 * Lists the two ad kinds, VAST and composite, as an enum.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

@Suppress("ktlint")
internal enum class AdType { VAST, COMPOSITE }
