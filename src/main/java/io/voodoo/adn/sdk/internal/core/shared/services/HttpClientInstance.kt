package io.voodoo.adn.sdk.internal.core.shared.services

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.voodoo.adn.sdk.internal.logger.LoggingInterceptor

/**
 * One client for every request the SDK makes, so HttpLogger sees them all through
 * LoggingInterceptor. HttpTimeout is installed so requests can set requestTimeoutMillis.
 */
private val httpClient by lazy {
    // Built on first use and kept for the process.
    HttpClient(OkHttp) {
        engine {
            addInterceptor(LoggingInterceptor())
        }
        install(HttpTimeout)
    }
}

internal fun httpClientInstance(): HttpClient = httpClient
