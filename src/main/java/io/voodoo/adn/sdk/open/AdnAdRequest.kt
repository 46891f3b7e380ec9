/*
 * Models an ad request as a sealed type with a case that carries a bid, plus a static factory so
 * Java callers can build it.
 */
package io.voodoo.adn.sdk.open

public sealed class AdnAdRequest {
    public abstract val placementId: String?
    public abstract val isValid: Boolean

    public data class BidRequest(
        override val placementId: String?,
        val bidPayload: String?,
    ) : AdnAdRequest() {
        /**
         * True only when the payload is non-null and non-empty; placementId plays no part.
         */
        override val isValid: Boolean
            get() = bidPayload?.isNotEmpty() == true
    }

    public companion object {
        @JvmStatic
        public fun bidRequest(
            placementId: String?,
            bidPayload: String?,
        ): BidRequest = BidRequest(placementId, bidPayload)
    }
}
