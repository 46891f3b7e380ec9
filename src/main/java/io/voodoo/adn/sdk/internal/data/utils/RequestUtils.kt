/*
 * Small helpers for building requests: random UUID strings, a per-request Ktor timeout, Base64 of
 * a JSONObject's JSON text, and the current time formatted as a UTC string.
 */
package io.voodoo.adn.sdk.internal.data.utils

import android.util.Base64
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import org.json.JSONObject

internal fun randomUUID(): String {
    return UUID.randomUUID().toString()
}

internal fun HttpRequestBuilder.requestTimeoutMillis(millis: Long) {
    timeout { requestTimeoutMillis = millis }
}

internal fun JSONObject.toBase64(): String {
    // NO_WRAP keeps the encoded output on one line with no inserted line breaks.
    return Base64.encodeToString(toString().toByteArray(), Base64.NO_WRAP)
}

/**
 * One formatter is shared by every utcNow call, and SimpleDateFormat is not thread-safe. Its
 * output has no milliseconds and no zone suffix, although it is in UTC.
 */
private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}

internal fun utcNow(): String {
    return dateFormat.format(Date())
}
