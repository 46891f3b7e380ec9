package io.voodoo.adn.sdk.internal.core.ad.vast.render.model

import java.io.File

/**
 * A parsed VAST ad; wrapper URLs are already merged into these lists.
 */
internal data class VastAdModel(
    val impressionUrls: List<String>,
    val errorUrls: List<String>,
    val linear: VastLinearModel,
    val companion: VastCompanionModel?,
)

/**
 * The video creative: networkMediaResource is the chosen mp4 URL (also the [ASSETURI] macro),
 * localMediaResource the downloaded file, set by the load before the ad is shown.
 */
internal class VastLinearModel(
    val networkMediaResource: String,
    val clickThroughUrl: String?,
    val tracking: VastLinearTracking,
    val icon: VastIconModel?,
) {
    /**
     * Reading this before the download sets it throws UninitializedPropertyAccessException.
     */
    lateinit var localMediaResource: File
}

/**
 * The linear creative's beacons; events keep the VAST event names (start, firstQuartile, progress, ...).
 */
internal data class VastLinearTracking(
    val clickTracking: List<String>,
    val events: List<VastTrackingEvent>,
)

/**
 * offset is only set for progress events: "HH:MM:SS(.mmm)" or "NN%".
 */
internal data class VastTrackingEvent(val event: String, val url: String, val offset: String? = null)

/**
 * Lists may be empty, and the icon tracker then sends nothing.
 */
internal data class VastIconModel(
    val clickThroughUrl: String?,
    val clickTracking: List<String>,
    val viewTracking: List<String>,
)

/**
 * One end card: a static image URL or HTML markup (exactly one of both is set).
 */
internal data class VastCompanionModel(
    val imageUrl: String?,
    val html: String?,
    val clickThroughUrl: String?,
    val clickTracking: List<String>,
    val creativeViewTracking: List<String>,
)
