package io.voodoo.adn.sdk.internal.service.analytics

import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.TrackingEvent
import io.voodoo.adn.sdk.open.AdnAdPlacement

/**
 * SdkAnalyticsImpl is responsible for tracking full-screen ad events.
 * It interacts with the AnalyticsTracker to log various ad-related events such as loading, clicking,
 * and closing ads.
 *
 * This class serves as a helper for tracking events in a specific full-screen context.
 * It provides methods to track each stage of an ad's lifecycle.
 *
 * @property tracker The AnalyticsTracker responsible for capturing and sending analytics data.
 */
internal class SdkAnalyticsImpl(private val tracker: AnalyticsTracker) : SdkAnalytics {

    /**
     * Calculates the time elapsed since the provided start time.
     *
     * @param startTime The start time in milliseconds.
     * @return The time elapsed since the start time, or null if the start time is not provided.
     */
    private fun timeSince(startTime: Long?): Long? {
        // Result is in milliseconds. A start of 1000 read at 4500 gives 3500. A null start gives
        // null rather than a duration measured from zero.
        return if (startTime != null) System.currentTimeMillis() - startTime else null
    }

    /**
     * Tracks an ad click event in full-screen.
     *
     * @param adPlacement The placement of the ad.
     * @param adData Data associated with the ad.
     * @param assetType The type of asset clicked.
     * @param clickCoordinate The coordinates where the click occurred.
     * @param showStartTime The time when the ad was shown, used to calculate the time since the click.
     */
    override fun trackFullscreenAdClick(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        assetType: AssetType,
        clickCoordinate: ClickCoordinate?,
        showStartTime: Long?,
    ) {
        // Every full-screen event is built the same way: the event is constructed with its own
        // fields, then ad data is attached before it is handed to the tracker.
        tracker.trackEvent(
            TrackingEvent.AdClick(
                adPlacement,
                assetType,
                clickCoordinate,
                timeSince(showStartTime),
            ).apply {
                // A null adData is passed through unchanged; this class does not skip the event
                // when ad data is missing.
                setAdData(adData)
            },
        )
    }

    /**
     * Tracks an ad close event in full-screen.
     *
     * @param adPlacement The placement of the ad.
     * @param adData Data associated with the ad.
     * @param showStartTime The time when the ad was shown, used to calculate the time since the close.
     */
    override fun trackFullscreenAdClose(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        showStartTime: Long?,
    ) {
        // The close duration is measured from the show start, so it covers the whole time the ad
        // was on screen.
        tracker.trackEvent(
            TrackingEvent.AdClose(
                adPlacement,
                timeSince(showStartTime),
            ).apply {
                setAdData(adData)
            },
        )
    }

    /**
     * Tracks an ad load error event in full-screen.
     *
     * @param adPlacement The placement of the ad.
     * @param adData Data associated with the ad.
     * @param error The error message or code describing the load failure.
     * @param loadStartTime The time when the ad load started, used to calculate the time since the error.
     */
    override fun trackFullscreenAdLoadError(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        error: String,
        loadStartTime: Long?,
    ) {
        // The duration here is measured from the load start, not the show start, so it measures
        // how long loading ran before failing.
        tracker.trackEvent(
            TrackingEvent.AdLoadError(
                adPlacement,
                timeSince(loadStartTime),
                error,
            ).apply {
                setAdData(adData)
            },
        )
    }

    /**
     * Tracks an ad load success event in full-screen.
     *
     * @param adPlacement The placement of the ad.
     * @param adData Data associated with the ad.
     * @param loadStartTime The time when the ad load started, used to calculate the time since the load.
     */
    override fun trackFullscreenAdLoaded(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        loadStartTime: Long?,
    ) {
        // A null loadStartTime still sends the loaded event, just without a duration.
        tracker.trackEvent(
            TrackingEvent.AdLoaded(
                adPlacement,
                timeSince(loadStartTime),
            ).apply {
                setAdData(adData)
            },
        )
    }

    /**
     * Tracks an ad show error event in full-screen.
     *
     * @param adPlacement The placement of the ad.
     * @param adData Data associated with the ad.
     * @param error The error message or code describing the show failure.
     * @param assetType The type of asset the error is related to.
     * @param showStartTime The time when the ad show started, used to calculate the time since the error.
     */
    override fun trackFullscreenAdShowError(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        error: String,
        assetType: AssetType,
        showStartTime: Long?,
    ) {
        // The asset type is kept with the error so a failure can be tied to the asset that was
        // showing.
        tracker.trackEvent(
            TrackingEvent.AdShowError(
                adPlacement,
                assetType,
                timeSince(showStartTime),
                error,
            ).apply {
                setAdData(adData)
            },
        )
    }

    /**
     * Tracks an ad shown event in full-screen.
     *
     * @param adPlacement The placement of the ad.
     * @param adData Data associated with the ad.
     */
    override fun trackFullscreenAdShown(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
    ) {
        // This is the only event sent without a duration, since no start time is taken.
        tracker.trackEvent(
            TrackingEvent.AdShown(adPlacement).apply {
                setAdData(adData)
            },
        )
    }

    /**
     * Tracks an ad transition event in full-screen.
     *
     * @param adPlacement The placement of the ad.
     * @param adData Data associated with the ad.
     * @param autoTransition Whether the transition was automatic or user-triggered.
     * @param assetRenderState The render state of the asset during the transition.
     * @param showStartTime The time when the ad show started, used to calculate the time since the transition.
     */
    override fun trackFullscreenAdTransition(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        autoTransition: Boolean,
        assetRenderState: RenderState,
        showStartTime: Long?,
    ) {

        // The transition duration is measured from the show start, not from any earlier
        // transition.
        tracker.trackEvent(
            TrackingEvent.AdTransition(
                adPlacement,
                autoTransition,
                assetRenderState,
                timeSince(showStartTime),
            ).apply {
                setAdData(adData)
            },
        )
    }
}
