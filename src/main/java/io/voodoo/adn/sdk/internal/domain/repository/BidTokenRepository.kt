package io.voodoo.adn.sdk.internal.domain.repository

import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.open.AdnAdPlacement

/**
 * Builds the bid token for a placement; failures come back as CallResult.Error, never thrown.
 */
internal interface BidTokenRepository {
    /**
     * On success the string is the Base64 token.
     */
    suspend fun buildBidToken(adPlacement: AdnAdPlacement): CallResult<String>
}
