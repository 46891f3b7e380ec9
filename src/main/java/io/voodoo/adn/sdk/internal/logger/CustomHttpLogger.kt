/*
 * Receives each HTTP log event that HttpLogger forwards while verbose.
 */
package io.voodoo.adn.sdk.internal.logger

interface CustomHttpLogger {
    fun log(event: HttpLogEvent)
}
