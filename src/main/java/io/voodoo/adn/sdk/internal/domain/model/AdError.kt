/*
 * Lists internal ad failure codes, each with a desc string equal to its name, and converts them to
 * public AdnAdError values.
 */
package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.sdk.open.AdnAdError

internal enum class AdError(val desc: String) {
    SDK_NOT_INIT("SDK_NOT_INIT"),
    LOAD_TIMEOUT("LOAD_TIMEOUT"),
    EMPTY_RESPONSE("EMPTY_RESPONSE"),
    PARSE_RESPONSE_ERROR("PARSE_RESPONSE_ERROR"),
    LOAD_AD_ERROR("LOAD_AD_ERROR"),
    SHOW_AD_ERROR("SHOW_AD_ERROR"),
    UNKNOWN_AD_ERROR("UNKNOWN_AD_ERROR"),
}

/**
 * Several internal codes collapse into one public value: load, show and unknown errors all become
 * INTERNAL_ERROR. The when has no else branch, so any new entry must be mapped here.
 */
internal fun AdError.toAdnAdError(): AdnAdError = when (this) {
    AdError.SDK_NOT_INIT -> AdnAdError.SDK_NOT_INITIALIZED
    AdError.LOAD_TIMEOUT -> AdnAdError.TIMEOUT
    AdError.EMPTY_RESPONSE -> AdnAdError.NO_FILL
    AdError.PARSE_RESPONSE_ERROR -> AdnAdError.BAD_REQUEST
    AdError.LOAD_AD_ERROR, AdError.SHOW_AD_ERROR, AdError.UNKNOWN_AD_ERROR -> AdnAdError.INTERNAL_ERROR
}
