package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.data.utils.randomUUID
import io.voodoo.adn.sdk.internal.data.utils.utcNow
import io.voodoo.adn.sdk.internal.service.analytics.TrackingEventName
import io.voodoo.adn.sdk.open.AdnAdPlacement

/**
 * One analytics event of a fullscreen ad. Its id and UTC time are taken when it is built;
 * duration is in milliseconds, null when no start time was known.
 */
internal sealed class TrackingEvent(
    val name: TrackingEventName,
    val placement: AdnAdPlacement,
    val duration: Long?,
) {
    /**
     * Fixed at construction, so a queued event that is resent later keeps its first id and time.
     */
    val id: String = randomUUID()
    val timestamp: String = utcNow()

    /**
     * Connection type, set for error events only.
     */
    var connectivity: String? = null

    /**
     * The ad the event is about; null when the ad data was not known.
     */
    val adData: AdData?
        get() = attachedAdData

    /**
     * Set after construction because the event may be built before the ad data is known. A null
     * clears it.
     */
    private var attachedAdData: AdData? = null

    fun setAdData(adData: AdData?) {
        attachedAdData = adData
    }

    class AdClick(
        placement: AdnAdPlacement,
        val assetType: AssetType,
        val clickCoordinate: ClickCoordinate?,
        duration: Long?,
    ) : TrackingEvent(TrackingEventName.AD_CLICK, placement, duration)

    class AdClose(
        placement: AdnAdPlacement,
        duration: Long?,
    ) : TrackingEvent(TrackingEventName.AD_CLOSE, placement, duration)

    /**
     * Shares AD_ERROR with AdShowError. The sent "error_stage" of "load" or "show" tells them
     * apart.
     */
    class AdLoadError(
        placement: AdnAdPlacement,
        duration: Long?,
        val error: String,
    ) : TrackingEvent(TrackingEventName.AD_ERROR, placement, duration)

    class AdLoaded(
        placement: AdnAdPlacement,
        duration: Long?,
    ) : TrackingEvent(TrackingEventName.AD_LOADED, placement, duration)

    class AdShowError(
        placement: AdnAdPlacement,
        val assetType: AssetType,
        duration: Long?,
        val error: String,
    ) : TrackingEvent(TrackingEventName.AD_ERROR, placement, duration)

    /**
     * Always sent without a duration.
     */
    class AdShown(
        placement: AdnAdPlacement,
    ) : TrackingEvent(TrackingEventName.AD_SHOWN, placement, null)

    class AdTransition(
        placement: AdnAdPlacement,
        val autoTransition: Boolean,
        val renderState: RenderState,
        duration: Long?,
    ) : TrackingEvent(TrackingEventName.AD_TRANSITION, placement, duration)
}
