package io.voodoo.adn.sdk.internal.domain.model

/**
 * Bid details from the bid payload, reported with the ad's analytics events.
 */
internal data class BidData(
    val bidId: String? = null,
    val price: Double? = null,
    val campaignId: String? = null,
    val creativeId: String? = null,
)
