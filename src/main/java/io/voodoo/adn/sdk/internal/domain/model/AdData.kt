/*
 * Bundles an ad's markup string with its type, layout settings, bid data and an optional
 * orientation.
 */
package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.sdk.internal.core.shared.model.AdType

internal data class AdData(
    val adm: String,
    val adType: AdType,
    val layoutConfig: AdLayoutConfig,
    val bidData: BidData,
    val orientation: AdOrientation?,
)
