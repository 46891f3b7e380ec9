package io.voodoo.adn.sdk.internal.core.shared.services

import kotlinx.serialization.json.Json

/**
 * Shared parser: tolerates unknown keys and lenient JSON, as ad payloads may carry more than the
 * SDK reads.
 */
private val jsonParser by lazy {
    // Built on first use and kept for the process.
    Json {
        ignoreUnknownKeys = true
        isLenient = true
    }
}

internal fun jsonParserInstance(): Json = jsonParser
