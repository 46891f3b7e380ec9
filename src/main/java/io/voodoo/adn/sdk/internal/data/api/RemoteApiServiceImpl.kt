package io.voodoo.adn.sdk.internal.data.api

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import io.voodoo.adn.BuildConfig
import io.voodoo.adn.sdk.internal.data.utils.requestTimeoutMillis
import java.io.IOException

internal class RemoteApiServiceImpl(
    private val httpClient: HttpClient,
) : RemoteApiService {

    override suspend fun sendTrackingEvents(json: String) {
        // The URL is resolved at each call, so setting the property takes effect on the next send.
        val response = httpClient.post(trackerUrl()) {
            setBody(TextContent(json, ContentType.Application.Json))
            // Applies to the whole request; it works because the shared client installs
            // HttpTimeout.
            requestTimeoutMillis(REQUEST_TIMEOUT_MILLIS)
        }
        // Only 200 to 299 pass; any other status, e.g. 500, becomes an IOException.
        if (!response.status.isSuccess()) {
            throw IOException("Tracker responded ${response.status}")
        }
    }

    private companion object {
        /**
         * Ten seconds.
         */
        const val REQUEST_TIMEOUT_MILLIS = 10_000L

        /**
         * The system property adn.tracker.url, read at each send, points the tracker elsewhere
         * (a local server in tests and in the example); BuildConfig's URL otherwise.
         */
        fun trackerUrl(): String =
            System.getProperty("adn.tracker.url") ?: BuildConfig.TRACKER_BASE_URL
    }
}
