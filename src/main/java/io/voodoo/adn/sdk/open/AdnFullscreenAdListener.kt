package io.voodoo.adn.sdk.open

/**
 * Events of one fullscreen ad, each with the ad it concerns; called on the main thread.
 */
public interface AdnFullscreenAdListener : AdnAdListener {
    /**
     * Every callback names its ad, so one listener can serve several ads.
     */
    public fun onAdLoaded(ad: AdnFullscreenAd)

    public fun onAdLoadFailed(ad: AdnFullscreenAd, error: AdnAdError)

    public fun onAdShown(ad: AdnFullscreenAd)

    public fun onAdShowFailed(ad: AdnFullscreenAd, error: AdnAdError)

    public fun onAdClicked(ad: AdnFullscreenAd)

    public fun onAdClosed(ad: AdnFullscreenAd)

    public fun onAdImpression(ad: AdnFullscreenAd)

    /**
     * Only rewarded ads call it.
     */
    public fun onAdRewarded(ad: AdnFullscreenAd)
}
