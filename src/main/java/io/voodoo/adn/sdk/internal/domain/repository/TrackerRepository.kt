package io.voodoo.adn.sdk.internal.domain.repository

import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.model.TrackingEvent

/**
 * Sends a batch of analytics events in one request; any failure comes back as CallResult.Error.
 */
internal interface TrackerRepository {
    /**
     * Even an empty list is sent as one request with an empty events array.
     */
    suspend fun sendEvent(events: List<TrackingEvent>): CallResult<Unit>
}
