package io.voodoo.adn.sdk.internal.core.ad.vast.model

/**
 * Failures reported to the ad's error URLs; code is the VAST error code sent as [ERRORCODE].
 */
internal enum class VastError(val code: Int) {
    /**
     * Only the numeric code reaches the error beacon, never the entry name.
     */
    XmlParsingError(100),
    WrapperError(300),
    WrapperLimitError(302),
    NoAdError(303),
    VastLinearError(400),
    MediaFileError(401),
    NoSupportedMediaError(403),
    VastCompanionError(600),
}
