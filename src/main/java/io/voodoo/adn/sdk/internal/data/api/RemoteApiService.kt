package io.voodoo.adn.sdk.internal.data.api

/**
 * The SDK's calls to its own backend.
 */
internal interface RemoteApiService {
    /**
     * POSTs the JSON body to the tracker; throws on a network failure or a non-2xx response.
     */
    suspend fun sendTrackingEvents(json: String)
}
