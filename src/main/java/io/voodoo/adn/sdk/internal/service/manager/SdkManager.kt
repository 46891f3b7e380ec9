/*
 * Forwards the public SDK operations to the services that do the work. Initialization goes to the
 * initializer. Each ad or bid-token request creates a new handler or controller. Settings are
 * written to the local data service or to the logger's verbose flag. The object keeps no state of
 * its own beyond the two service references it takes when first used.
 */
package io.voodoo.adn.sdk.internal.service.manager

import android.app.Activity
import android.content.Context
import io.voodoo.adn.BuildConfig
import io.voodoo.adn.sdk.internal.logger.AdnLogger
import io.voodoo.adn.sdk.internal.service.ad.FullscreenAdHandler
import io.voodoo.adn.sdk.internal.service.controller.BidTokenController
import io.voodoo.adn.sdk.internal.service.injector.localDataInstance
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnBidTokenCallback
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener
import io.voodoo.adn.sdk.open.AdnInitializationCallback
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.OnSdkInitializedListener

// All the SDK dependant use cases calls are delegated to that manager
internal object SdkManager {
    private const val TAG = "AdnSdkManager"

    /**
     * Resolved when SdkManager is first touched, which happens before sdkInjectorInstance().init
     * runs inside initialize.
     */
    private val sdkInitializer = sdkInitializerInstance()
    private val localDataService = localDataInstance()

    fun getBidToken(
        adPlacement: AdnAdPlacement,
        callback: AdnBidTokenCallback,
    ) {
        // A new controller is made for each request, so each callback is tied to its own
        // controller.
        BidTokenController(callback).execute(adPlacement)
    }

    /**
     * Each call builds a new handler for the given activity, and the listener, which may be null,
     * is attached before the handler is returned.
     */
    fun getFullscreenAdInstance(
        activity: Activity,
        adPlacement: AdnAdPlacement,
        listener: AdnFullscreenAdListener?,
    ): AdnFullscreenAd =
        FullscreenAdHandler(activity, adPlacement)
            .apply {
                setListener(listener)
            }

    fun initialize(
        context: Context,
        mediationType: AdnMediationType,
        initializationCallback: AdnInitializationCallback,
    ) {
        // Repeated calls are left to the initializer, which runs setup once and reports the
        // current status to later callers.
        sdkInitializer.initialize(context, mediationType, initializationCallback)
    }

    fun isInitialized(): Boolean = sdkInitializer.isInitialized()

    fun isVerbose(): Boolean = AdnLogger.isVerbose

    /**
     * Logs the stored extra params at debug level and returns them unchanged.
     */
    fun logBidTokenExtraParams(): String {
        val bidTokenExtraParams = localDataService.bidTokenExtraParams
        AdnLogger.d(TAG, "BidTokenExtraParams : $bidTokenExtraParams")
        return bidTokenExtraParams
    }

    fun sdkVersion(): String = BuildConfig.VERSION_NAME

    fun setAdsEnforcement(adsEnforcement: Boolean) {
        localDataService.updateAdsEnforcement(adsEnforcement)
    }

    fun setBidTokenExtraParams(jsonString: String) {
        AdnLogger.d(TAG, "setBidTokenExtraParams : $jsonString")
        // The string is stored as given; no JSON check happens here.
        localDataService.updateBidTokenExtraParams(jsonString)
    }

    fun setHasUserConsent(hasUserConsent: Boolean) {
        localDataService.updateHasUserConsent(hasUserConsent)
    }

    fun setIsAgeRestrictedUser(ageRestrictedUser: Boolean) {
        localDataService.updateIsAgeRestrictedUser(ageRestrictedUser)
    }

    fun setIsVerbose(isVerbose: Boolean) {
        // Verbose is kept on the logger itself rather than in local data, and isVerbose reads it
        // back from there.
        AdnLogger.isVerbose = isVerbose
    }

    fun setMediationType(mediationType: AdnMediationType) {
        // Writes the same stored value that initialize saves, so the most recent of the two calls
        // wins.
        localDataService.saveMediationType(mediationType)
    }

    fun setTestMode(testing: Boolean) {
        localDataService.updateIsTestMode(testing)
    }

    fun subscribeOnSdkInitialized(listener: OnSdkInitializedListener) {
        sdkInitializer.subscribeOnSdkInitialized(listener)
    }
}
