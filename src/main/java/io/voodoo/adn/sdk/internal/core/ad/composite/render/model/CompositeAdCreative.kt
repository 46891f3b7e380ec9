package io.voodoo.adn.sdk.internal.core.ad.composite.render.model

/**
 * One creative of a composite ad. content is MRAID markup or its http(s) URL for MRAID, the image
 * URL for STATIC.
 */
internal data class CompositeAdCreative(
    val type: Type,
    val content: String,
    val clickThroughUrl: String?,
    val clickTrackers: List<String>,
) {
    /**
     * The parser maps JSON type strings here by uppercasing them.
     */
    enum class Type { MRAID, STATIC }
}
