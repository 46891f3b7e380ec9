package io.voodoo.adn.sdk.internal.service.interfaces

import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.AdError

/**
 * Result of an ad request, delivered on the main thread.
 */
internal interface RequestAdCallback {
    /**
     * data is the ad already parsed from the bid payload.
     */
    fun onRequestAdSuccess(data: AdData)
    fun onRequestAdFailed(error: AdError)
}
