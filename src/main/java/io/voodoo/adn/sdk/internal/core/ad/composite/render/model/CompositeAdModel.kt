package io.voodoo.adn.sdk.internal.core.ad.composite.render.model

/**
 * A composite ad: its creatives in show order (the first is the main one) and the impression URLs
 * fired once when it is shown.
 */
internal data class CompositeAdModel(
    val creatives: List<CompositeAdCreative>,
    val impressionTracking: List<String>,
) {
    /**
     * Null for an out-of-range index, including a negative one.
     */
    fun creativeAt(index: Int): CompositeAdCreative? = creatives.getOrNull(index)
}
