/*
 * Declares how a domain-layer ad request is turned into a CallResult holding AdData.
 */
package io.voodoo.adn.sdk.internal.domain.repository

import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.open.AdnAdRequest

internal interface AdRepository {
    suspend fun requestAd(request: AdnAdRequest): CallResult<AdData>
}
