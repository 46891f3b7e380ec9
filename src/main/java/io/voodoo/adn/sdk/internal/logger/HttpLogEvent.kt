package io.voodoo.adn.sdk.internal.logger

/**
 *
 * Class representing HTTP log event.
 *
 * @param url [String] - The URL of the HTTP request.
 * @param requestType [String] - The HTTP request type, for example: GET, POST, etc.
 * @param requestStart [Long] - The request starting time in milliseconds.
 * @param requestBody [String] - The body of the HTTP request (may be empty in some cases).
 * @param statusCode [Int] - the HTTP response status code, ex: 200, 401, etc.
 * @param duration [Long] - the HTTP request duration in milliseconds.
 *
 * */
class HttpLogEvent(
    val url: String,
    val requestType: String,
    val requestStart: Long,
    val requestBody: String?,
    val statusCode: Int,
    val duration: Long
)
