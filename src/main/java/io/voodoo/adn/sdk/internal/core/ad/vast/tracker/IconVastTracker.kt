/*
 * Sends the icon's click and view beacons with the playback position and asset URI filled into
 * their macros; a null icon yields an empty URL list.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.tracker

import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastIconModel
import io.voodoo.adn.sdk.internal.core.shared.services.trackUrls

/**
 * Beacons of the linear creative's icon; without an icon nothing is sent.
 */
internal class IconVastTracker(private val icon: VastIconModel?) {

    /**
     * progressMillis fills [CONTENTPLAYHEAD] and assetUri fills [ASSETURI].
     */
    fun trackClick(progressMillis: Int, assetUri: String) {
        trackUrls(icon?.clickTracking.orEmpty().map { it.replaceVastMacros(progressMillis, assetUri) })
    }

    fun trackView(progressMillis: Int, assetUri: String) {
        trackUrls(icon?.viewTracking.orEmpty().map { it.replaceVastMacros(progressMillis, assetUri) })
    }

    companion object {
        fun from(icon: VastIconModel?) = IconVastTracker(icon)
    }
}
