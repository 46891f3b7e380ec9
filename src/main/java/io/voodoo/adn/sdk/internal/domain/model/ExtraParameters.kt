package io.voodoo.adn.sdk.internal.domain.model

/**
 * The host's extra bid token parameters: the JSON object text given to setBidTokenExtraParams,
 * empty when none was set.
 */
data class ExtraParameters(
    val json: String,
)
