package io.voodoo.adn.sdk.internal.domain.model

/**
 * Load and show failure reasons; desc matches the constant name.
 */
internal enum class AdError(val desc: String) {
    SDK_NOT_INIT("SDK_NOT_INIT"),
    LOAD_TIMEOUT("LOAD_TIMEOUT"),
    EMPTY_RESPONSE("EMPTY_RESPONSE"),
    PARSE_RESPONSE_ERROR("PARSE_RESPONSE_ERROR"),
    LOAD_AD_ERROR("LOAD_AD_ERROR"),
    SHOW_AD_ERROR("SHOW_AD_ERROR"),
    UNKNOWN_AD_ERROR("UNKNOWN_AD_ERROR"),
}
