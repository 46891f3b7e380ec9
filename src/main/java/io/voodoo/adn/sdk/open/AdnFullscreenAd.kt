package io.voodoo.adn.sdk.open

/**
 * An interstitial or rewarded ad: load a bid request, then show it once canShow() is true.
 */
public interface AdnFullscreenAd {
    /**
     * Loads only from an AdnAdRequest.BidRequest whose payload has an adm and an adType.
     */
    public fun load(request: AdnAdRequest)

    public fun show()

    public fun canShow(): Boolean

    /**
     * True once the shown ad was closed; it can then be loaded again.
     */
    public fun isExpired(): Boolean

    public fun destroy()

    /**
     * Takes an AdnFullscreenAdListener, or null to stop the events.
     */
    public fun setListener(adListener: AdnAdListener?)
}
