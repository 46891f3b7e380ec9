/*
 * Runs one fullscreen ad through load, show and close for a single placement. load checks that the
 * SDK is initialised and the request is valid. It then moves adState from NOT_LOADED or CLOSED to
 * LOADING and hands the request to RequestAdController, with this object as callback.
 * onRequestAdSuccess builds a FullscreenAd and loads it with a timeout. Its callbacks then set
 * LOADED, SHOWN or CLOSED, forward events to the public listener, and send analytics timed by
 * loadStartTime and showStartTime.
 */
package io.voodoo.adn.sdk.internal.service.ad

import android.app.Activity
import io.voodoo.adn.sdk.internal.core.fullscreen.FullscreenAd
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.AdError
import io.voodoo.adn.sdk.internal.domain.model.AdState
import io.voodoo.adn.sdk.internal.domain.model.toAdnAdError
import io.voodoo.adn.sdk.internal.service.analytics.SdkAnalytics
import io.voodoo.adn.sdk.internal.service.constants.LOAD_TIMEOUT
import io.voodoo.adn.sdk.internal.service.controller.RequestAdController
import io.voodoo.adn.sdk.internal.service.injector.SdkInjector
import io.voodoo.adn.sdk.internal.service.injector.sdkInjectorInstance
import io.voodoo.adn.sdk.internal.service.interfaces.RequestAdCallback
import io.voodoo.adn.sdk.internal.service.manager.SdkInitializationManager
import io.voodoo.adn.sdk.internal.service.manager.SdkInitializer
import io.voodoo.adn.sdk.open.AdnAdError
import io.voodoo.adn.sdk.open.AdnAdListener
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener
import java.util.concurrent.atomic.AtomicReference

internal class FullscreenAdHandler(
    private val activity: Activity,
    private val adPlacement: AdnAdPlacement,
    private val sdkInitializer: SdkInitializer = SdkInitializationManager,
    private val sdkInjector: SdkInjector = sdkInjectorInstance(),
) : AdnFullscreenAd,
    FullscreenAd.Listener,
    RequestAdCallback {

    /**
     * Every callback uses a safe call, so with no listener events go only to analytics.
     */
    private var listener: AdnFullscreenAdListener? = null

    /**
     * Set only by onRequestAdSuccess and cleared by destroyAd; analytics sent before or after that
     * gets null.
     */
    private var adData: AdData? = null

    private var fullScreenAd: FullscreenAd? = null
    /**
     * Lazy, so the injector is consulted only when the first analytics event is sent.
     */
    private val analytics: SdkAnalytics by lazy { sdkInjector.sdkAnalytics }
    /**
     * Atomic so that compareAndSet lets exactly one load or show win a transition.
     */
    private val adState = AtomicReference(AdState.NOT_LOADED)

    private var loadStartTime: Long? = null
    private var showStartTime: Long? = null

    /**
     * Leaves adState untouched: onLoadError sets NOT_LOADED and onHide sets CLOSED before calling
     * this.
     */
    private fun destroyAd() {
        fullScreenAd?.destroy()
        fullScreenAd = null
        adData = null
    }

    /**
     * State is reset before the listener runs, so canShow is already false inside onAdLoadFailed.
     * The analytics description prefers errorDetail; with null or "" it falls back to
     * adError.desc. destroyAd runs last so analytics still receives adData.
     */
    private fun onLoadError(adError: AdError, errorDetail: String? = null) {
        adState.set(AdState.NOT_LOADED)
        listener?.onAdLoadFailed(
            this,
            adError.toAdnAdError(),
        )

        // An uninitialised SDK is reported to the listener but not to analytics.
        if (adError != AdError.SDK_NOT_INIT) {
            val desc = if (errorDetail.isNullOrEmpty()) {
                adError.desc
            } else {
                errorDetail
            }
            analytics.trackFullscreenAdLoadError(
                adPlacement = adPlacement,
                adData = adData,
                error = desc,
                loadStartTime = loadStartTime,
            )
        }
        destroyAd()
    }

    // AdnFullscreenAd
    override fun canShow(): Boolean = adState.get() == AdState.LOADED

    override fun destroy() = destroyAd()

    /**
     * True only after onHide has set CLOSED; a new load moves the state away again.
     */
    override fun isExpired(): Boolean = adState.get() == AdState.CLOSED

    /**
     * The start time is set even when the load fails, so error analytics can measure it. A call
     * while LOADING, LOADED or SHOWN fails both compareAndSet checks and is ignored without any
     * callback.
     */
    override fun load(request: AdnAdRequest) {
        loadStartTime = System.currentTimeMillis()

        if (!sdkInitializer.isInitialized()) {
            onLoadError(AdError.SDK_NOT_INIT)
        } else if (!request.isValid) {
            // An invalid request is reported as EMPTY_RESPONSE.
            onLoadError(AdError.EMPTY_RESPONSE)
        } else if (
            adState.compareAndSet(AdState.NOT_LOADED, AdState.LOADING)
            ||
            adState.compareAndSet(AdState.CLOSED, AdState.LOADING)
        ) {
            RequestAdController(this).execute(request)
        }
    }

    /**
     * Null clears the listener; a non-null argument must be an AdnFullscreenAdListener for the
     * cast to succeed.
     */
    override fun setListener(adListener: AdnAdListener?) {
        // we don't care about null listener.
        listener = adListener as AdnFullscreenAdListener?
    }

    /**
     * Only LOADED moves to SHOWN, so a second show, or a show before loading, does nothing, though
     * showStartTime is still updated.
     */
    override fun show() {
        showStartTime = System.currentTimeMillis()
        if (adState.compareAndSet(AdState.LOADED, AdState.SHOWN)) {
            fullScreenAd?.show()
        }
    }

    // FullscreenAd.Listener
    override fun onAdRewarded() {
        // Rewards are forwarded only for the REWARDED placement.
        if (adPlacement == AdnAdPlacement.REWARDED) {
            listener?.onAdRewarded(this)
        }
    }

    override fun onAdTransition(autoTransition: Boolean, assetRenderState: RenderState) {
        analytics.trackFullscreenAdTransition(
            adPlacement = adPlacement,
            adData = adData,
            autoTransition = autoTransition,
            assetRenderState = assetRenderState,
            showStartTime = showStartTime,
        )
    }

    override fun onClick(assetType: AssetType, clickCoordinate: ClickCoordinate?) {
        listener?.onAdClicked(this)

        analytics.trackFullscreenAdClick(
            adPlacement = adPlacement,
            adData = adData,
            assetType = assetType,
            clickCoordinate = clickCoordinate,
            showStartTime = showStartTime,
        )
    }

    /**
     * CLOSED makes isExpired true and lets load start again.
     */
    override fun onHide() {
        adState.set(AdState.CLOSED)
        listener?.onAdClosed(this)

        analytics.trackFullscreenAdClose(
            adPlacement = adPlacement,
            adData = adData,
            showStartTime = showStartTime,
        )
        destroyAd()
    }

    override fun onImpression() {
        listener?.onAdImpression(this)
        analytics.trackFullscreenAdShown(adPlacement, adData)
    }

    override fun onLoad() {
        adState.set(AdState.LOADED)
        listener?.onAdLoaded(this)
        analytics.trackFullscreenAdLoaded(
            adPlacement = adPlacement,
            adData = adData,
            loadStartTime = loadStartTime,
        )
    }

    /**
     * A non-empty message from FullscreenAd replaces the LOAD_AD_ERROR description in analytics.
     */
    override fun onLoadError(message: String?) {
        onLoadError(AdError.LOAD_AD_ERROR, message)
    }

    override fun onLoadTimeout() {
        onLoadError(AdError.LOAD_TIMEOUT)
    }

    override fun onRequestAdFailed(error: AdError) {
        onLoadError(error)
    }

    /**
     * adData is stored before FullscreenAd is built, so its callbacks' analytics include it. The
     * state stays LOADING until onLoad, onLoadError or onLoadTimeout arrives.
     */
    override fun onRequestAdSuccess(data: AdData) {
        adData = data
        fullScreenAd = FullscreenAd(
            activity = activity,
            data = FullscreenAdData.from(adPlacement, data),
            listener = this,
        )
            .also {
                it.load(timeout = LOAD_TIMEOUT)
            }
    }

    override fun onShow() {
        listener?.onAdShown(this)
    }

    /**
     * Reported only to analytics; the listener is not told, and an empty message becomes the
     * UNKNOWN_AD_ERROR description.
     */
    override fun onShowAssetError(assetType: AssetType, message: String?) {
        val desc = if (message.isNullOrEmpty()) {
            AdError.UNKNOWN_AD_ERROR.desc
        } else {
            message
        }
        analytics.trackFullscreenAdShowError(adPlacement, adData, desc, assetType, showStartTime)
    }

    /**
     * The state stays SHOWN, so canShow remains false after a show failure.
     */
    override fun onShowError() {
        listener?.onAdShowFailed(
            this,
            AdnAdError.INTERNAL_ERROR,
        )
    }
}
