package io.voodoo.adn.sdk.internal.service.analytics

import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.model.TrackingEvent

/**
 * Sends the event together with any queued events, putting them all back in the queue on failure.
 */
internal suspend fun AnalyticsTracker.trackEventAsync(event: TrackingEvent) {
    // Connectivity is looked up only for error events, and before the event joins the batch, so a
    // retried batch keeps the connection type seen at the time of the error.
    if (event.name == TrackingEventName.AD_ERROR) {
        event.connectivity = networkService.currentConnectionType()
    }

    // Events to send: the queued ones plus the new event
    val mutableEvents = ArrayList<TrackingEvent>()

    // Clear and copy the current queue in a synchronized block to avoid concurrency issues
    synchronized(eventsQueue) {
        mutableEvents.addAll(eventsQueue)
        mutableEvents.add(event)
        eventsQueue.clear()
    }

    // If the request fails, we can add the events back to the queue
    if (repository.sendEvent(mutableEvents) is CallResult.Error) {
        synchronized(eventsQueue) {
            eventsQueue.addAll(mutableEvents)
        }
    }
    // Only the local batch is cleared here; on failure its events were already added back to the
    // queue, so this does not drop them.
    mutableEvents.clear()
}
