package io.voodoo.adn.sdk.internal.service.analytics

import io.voodoo.adn.sdk.internal.domain.model.TrackingEvent
import io.voodoo.adn.sdk.internal.domain.repository.TrackerRepository
import io.voodoo.adn.sdk.internal.domain.service.NetworkStateService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Sends analytics events off the main thread; events of failed sends wait in eventsQueue for the
 * next one (see trackEventAsync).
 */
internal class AnalyticsTracker(
    internal val repository: TrackerRepository,
    internal val networkService: NetworkStateService,
) {
    /**
     * Guarded by synchronized(eventsQueue).
     */
    internal val eventsQueue = ArrayList<TrackingEvent>()

    /**
     * SupervisorJob keeps one failed send from cancelling the scope for later events. IO because
     * sending is a network call.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Returns at once. Several sends can run at the same time, so events may reach the collector
     * in any order.
     */
    fun trackEvent(event: TrackingEvent) {
        scope.launch {
            trackEventAsync(event)
        }
    }
}
