/*
 * Intercepts OkHttp calls, times them, and turns each finished call into an HttpLogEvent for
 * HttpLogger. Work happens only while HttpLogger.isVerbose is true. Every failure inside the
 * logging path is swallowed, so logging never changes the response or throws into the call.
 */
@file:Suppress("DEPRECATION_ERROR")
package io.voodoo.adn.sdk.internal.logger

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

internal class LoggingInterceptor : Interceptor {

    companion object {
        private const val POST_REQUEST = "POST"
    }

    /**
     * Reads the request body only for POST. Any other method or a missing body gives null. The
     * body is copied into an okio Buffer and decoded as UTF-8. The return exits the whole function
     * because runCatching is inline, and an exception while copying makes getOrDefault yield null.
     */
    private fun extractBody(request: Request): String? = runCatching {
        val body = request.body()?.takeIf { request.method() == POST_REQUEST }
        return if (body != null) {
            val buffer = Buffer()
            body.writeTo(buffer)
            buffer.readUtf8()
        } else {
            null
        }
    }.getOrDefault(null)

    private fun logRequest(requestStart: Long, request: Request, response: Response) {
        runCatching {
            // Duration runs from just before proceed until after it returns. For example, a start
            // at 1000 and logging at 1250 give 250 ms.
            val duration = System.currentTimeMillis() - requestStart
            HttpLogEvent(
                url = request.url().toString(),
                requestType = request.method(),
                requestStart = requestStart,
                requestBody = extractBody(request),
                statusCode = response.code(),
                duration = duration
            ).let(HttpLogger::log)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val requestStart = System.currentTimeMillis()
        // If proceed throws, the exception propagates and nothing is logged.
        val response = chain.proceed(request)

        // Checked here so that, when not verbose, no event or body copy is built at all.
        if (HttpLogger.isVerbose) {
            logRequest(requestStart, request, response)
        }

        return response
    }
}
