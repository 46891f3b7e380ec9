package io.voodoo.adn.sdk.internal.core.ad.composite.tracker

import io.voodoo.adn.sdk.internal.core.shared.services.trackUrls

/**
 * An empty list sends nothing and returns false.
 */
internal class CompositeAdTracker {
    /**
     * Fires each URL by HTTP GET in the background; true when there was at least one URL to send.
     */
    fun track(urls: List<String>): Boolean = trackUrls(urls)
}
