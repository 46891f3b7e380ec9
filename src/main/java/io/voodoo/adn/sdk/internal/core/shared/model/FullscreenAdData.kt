/*
 * Flattens an AdData and its placement, through from, into the values the fullscreen ads read.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.AdLayoutConfig
import io.voodoo.adn.sdk.internal.domain.model.AdOrientation
import io.voodoo.adn.sdk.open.AdnAdPlacement

/**
 * What a fullscreen ad needs to load and show: the markup, its type and the layout settings.
 */
internal data class FullscreenAdData(
    val placement: AdnAdPlacement,
    val creativeType: AdType,
    val adm: String,
    val adOrientation: AdOrientation?,
    val privacyUrl: String?,
    val layoutConfig: AdLayoutConfig,
) {
    companion object {
        /**
         * privacyUrl is copied out of the layout's information button and is null when there is no
         * button. The whole layoutConfig is kept as well.
         */
        fun from(placement: AdnAdPlacement, data: AdData) = FullscreenAdData(
            placement = placement,
            creativeType = data.adType,
            adm = data.adm,
            adOrientation = data.orientation,
            privacyUrl = data.layoutConfig.informationButton?.url,
            layoutConfig = data.layoutConfig,
        )
    }
}
