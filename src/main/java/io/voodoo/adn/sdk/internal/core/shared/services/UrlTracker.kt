package io.voodoo.adn.sdk.internal.core.shared.services

import io.ktor.client.request.get
import io.voodoo.adn.sdk.internal.logger.AdnLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * SupervisorJob, so one failed request never cancels the others; IO for the network calls.
 */
private val trackingScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/**
 * Fires each tracking URL by HTTP GET in the background; true when there was at least one URL to send.
 */
internal fun trackUrls(urls: List<String>): Boolean {
    // Blank URLs are dropped and don't count, e.g. ["", " "] sends nothing and returns false.
    val targets = urls.filter { it.isNotBlank() }
    targets.forEach { url ->
        trackingScope.launch {
            // Sent trimmed; a failure is only logged and never reaches the caller.
            runCatching { httpClientInstance().get(url.trim()) }
                .onFailure { AdnLogger.e("UrlTracker", it) }
        }
    }
    return targets.isNotEmpty()
}
