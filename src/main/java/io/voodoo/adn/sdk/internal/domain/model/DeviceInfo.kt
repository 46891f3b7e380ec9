package io.voodoo.adn.sdk.internal.domain.model

/**
 * The device, read at init; the screen size is in pixels.
 */
data class DeviceInfo(
    val manufacturer: String,
    val model: String,
    val osVersion: String,
    val apiLevel: Int,
    val locale: String,
    val screenWidth: Int,
    val screenHeight: Int,
    val screenDensity: Float,
)
