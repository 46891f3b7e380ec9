package io.voodoo.adn.sdk.internal.domain.model

/**
 * The advertising id; null with limited ad tracking when it can't be read (no Play services).
 */
data class AdvertisingInfo(
    val advertisingId: String?,
    val isLimitAdTrackingEnabled: Boolean,
)
