/*
 * Names the asset kinds of VAST and composite ads, each with a lowercase string value.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

@Suppress("ktlint")
enum class AssetType(val value: String) { VAST_MAIN("main"), VAST_COMPANION("companion"), COMPOSITE_AD_MRAID("mraid"), COMPOSITE_AD_STATIC("static") }
