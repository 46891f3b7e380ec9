/*
 * Holds the ad's impression, error and close beacon URLs and sends them with their macros filled
 * in, sending the impression at most once once it succeeds.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.tracker

import io.voodoo.adn.sdk.internal.core.ad.vast.model.VastError
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdModel
import io.voodoo.adn.sdk.internal.core.shared.services.trackUrls

/**
 * Ad-level beacons: impression, error and close.
 */
internal class VastAdTracker(
    private val impressionUrls: List<String>,
    private val errorUrls: List<String>,
    private val closeUrls: List<String>,
) {
    private var impressionSent = false

    /**
     * Sends the impression once; true only for the call that sent it.
     */
    fun trackImpression(): Boolean {
        if (impressionSent) return false
        // When trackUrls returns false the flag stays false, so a later call sends the impression
        // again.
        impressionSent = trackUrls(impressionUrls.map { it.replaceVastMacros() })
        return impressionSent
    }

    fun trackError(error: VastError) {
        // Only error URLs get [ERRORCODE]; MediaFileError, for example, puts 401 into the URL.
        trackUrls(errorUrls.map { it.replaceVastMacros(errorCode = error.code) })
    }

    fun trackClose() {
        trackUrls(closeUrls.map { it.replaceVastMacros() })
    }

    companion object {
        /**
         * Close beacons are the linear tracking events named close or closeLinear.
         */
        fun from(ad: VastAdModel) = VastAdTracker(
            impressionUrls = ad.impressionUrls,
            errorUrls = ad.errorUrls,
            closeUrls = ad.linear.tracking.events
                .filter { it.event == "close" || it.event == "closeLinear" }
                .map { it.url },
        )
    }
}
