package io.voodoo.adn.sdk.internal.core.ad.vast.tracker

import io.voodoo.adn.sdk.internal.data.utils.utcNow
import java.net.URLEncoder
import java.util.Locale
import kotlin.random.Random

/**
 * Replaces the VAST macros of a beacon URL: [CACHEBUSTING] and [TIMESTAMP] always, the others only
 * when their value is given ([CONTENTPLAYHEAD] as HH:MM:SS.mmm, [ASSETURI] URL-encoded).
 */
internal fun String.replaceVastMacros(
    progressMillis: Int? = null,
    assetUri: String? = null,
    errorCode: Int? = null,
): String {
    // A new eight-digit number on each call, from 10_000_000 to 99_999_999.
    var url = replace("[CACHEBUSTING]", Random.nextInt(10_000_000, 100_000_000).toString())
        .replace("[TIMESTAMP]", encode(utcNow()))
    // The playhead contains colons, so it is URL-encoded.
    progressMillis?.let { url = url.replace("[CONTENTPLAYHEAD]", encode(playhead(it))) }
    assetUri?.let { url = url.replace("[ASSETURI]", encode(it)) }
    // The code is a plain integer and is inserted without encoding.
    errorCode?.let { url = url.replace("[ERRORCODE]", it.toString()) }
    return url
}

/** 75_250 gives "00:01:15.250". */
internal fun playhead(millis: Int): String = String.format(
    Locale.US, "%02d:%02d:%02d.%03d",
    millis / 3_600_000, millis / 60_000 % 60, millis / 1000 % 60, millis % 1000,
)

private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
